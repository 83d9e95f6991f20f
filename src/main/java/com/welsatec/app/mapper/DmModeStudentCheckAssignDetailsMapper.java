/*
 * MyBatis-Plus mapper for assignment-detail rows, adding a paged export whose conditions come from
 * a student-typed wrapper.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmModeStudentCheckAssignDetails;
import com.welsatec.app.pojos.vo.AssignExport;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 调配名单明细表 Mapper 接口
 * </p>
 *
 */
public interface DmModeStudentCheckAssignDetailsMapper extends BaseMapper<DmModeStudentCheckAssignDetails> {

    /**
     * Returns a List; the paging total is set on params, the IPage passed first.
     */
    List<AssignExport> export(IPage<AssignExport> params, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> wrapper);
}
