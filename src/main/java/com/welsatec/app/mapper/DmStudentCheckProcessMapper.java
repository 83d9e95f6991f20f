/*
 * MyBatis-Plus mapper for DmStudentCheckProcess. Its one extra query, getChange, pages over
 * DmStudentDormChange data.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmStudentCheckProcess;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.vo.GetChangeVo;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 学生入住/离开审核记录表 Mapper 接口
 * </p>
 *
 */
public interface DmStudentCheckProcessMapper extends BaseMapper<DmStudentCheckProcess> {

    /**
     * The page and wrapper are typed on DmStudentDormChange, yet the returned page holds
     * GetChangeVo rows.
     */
    Page<GetChangeVo> getChange(Page<DmStudentDormChange> page, @Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> queryWrapper);
}
