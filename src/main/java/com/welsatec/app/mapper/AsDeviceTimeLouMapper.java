/*
 * MyBatis-Plus mapper for rows binding attendance machines to buildings, adding two custom read
 * queries to the inherited CRUD methods.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.AsDeviceTime;
import com.welsatec.app.pojos.dao.AsDeviceTimeLou;
import com.welsatec.app.pojos.vo.IdNameVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 考勤机绑定楼栋 Mapper 接口
 */
public interface AsDeviceTimeLouMapper extends BaseMapper<AsDeviceTimeLou> {
    /**
     * 可选考勤机列表
     * @param louId 楼栋主键id
     * @return r
     */
    List<AsDeviceTime> getLouDevice(@Param("louId") Integer louId);
    /**
     * Returns id/name pairs for a String id, while getLouDevice takes an Integer louId.
     */
    List<IdNameVo> getLou(@Param("id") String id);
}
