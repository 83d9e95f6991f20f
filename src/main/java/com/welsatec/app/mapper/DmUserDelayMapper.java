/*
 * MyBatis-Plus mapper for DmUserDelay. It adds one paged list query that returns UserDelayListVo
 * rows.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmUserDelay;
import com.welsatec.app.pojos.vo.user.UserDelayListVo;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 人员晚归表 Mapper 接口
 * </p>
 *
 */
public interface DmUserDelayMapper extends BaseMapper<DmUserDelay> {

    /**
     * The wrapper is bound under Constants.WRAPPER, so the caller's conditions are spliced into
     * the paged statement.
     */
    Page<UserDelayListVo> userDelayList(Page<UserDelayListVo> page, @Param(Constants.WRAPPER) QueryWrapper<DmUserDelay> queryWrapper);
}
