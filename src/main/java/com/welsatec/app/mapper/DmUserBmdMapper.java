/*
 * Adds paging over DmUserBmd rows to the inherited CRUD, returning UserBmdPageVo rows filtered by
 * a wrapper built by the caller.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmUserBmd;
import com.welsatec.app.pojos.vo.UserBmdPageVo;

import org.apache.ibatis.annotations.Param;

public interface DmUserBmdMapper extends BaseMapper<DmUserBmd> {

    Page<UserBmdPageVo> page(Page<UserBmdPageVo> ipage, @Param(Constants.WRAPPER) QueryWrapper<DmUserBmd> eq);
}
