/*
 * MyBatis-Plus mapper for the VDorm entity. It adds student lookups by room, a student-and-dorm
 * map lookup and a wrapper-filtered Integer count.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dao.VStudent;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 床位-宿舍信息视图 Mapper 接口
 * </p>
 *
 */
public interface VDormMapper extends BaseMapper<VDorm> {

    List<VStudent> vStudents(@Param("roomId") String roomId);

    /**
     * Returns one map of column names to values, so the statement must yield at most one row.
     */
    Map<String,Object> vDormStudent(@Param("studentId")String studentId,@Param("no") String no);

    Integer setRoomNullBedCount(@Param(Constants.WRAPPER) QueryWrapper<VDorm> queryWrapper);

}
