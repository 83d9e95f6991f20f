/*
 * Declares MyBatis-Plus data access for DmModeHousemaster rows. It inherits generic CRUD from
 * BaseMapper and adds a paged query filtered by a caller-built wrapper and a lookup by room id.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.vo.mode.PageHousemasterVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 房长信息表 Mapper 接口
 * </p>
 *
 */
public interface DmModeHousemasterMapper extends BaseMapper<DmModeHousemaster> {

    /**
     * The wrapper is exposed under MyBatis-Plus's wrapper name, so the mapped SQL can splice in
     * its conditions. When pagination is active, the page passed in is filled and returned.
     */
    Page<PageHousemasterVo> pageHousemaster(Page<PageHousemasterVo> pageVo, @Param(Constants.WRAPPER)QueryWrapper<DmModeHousemaster> wrapper);


    /**
     * A List result lets one room yield zero or several rows.
     */
    List<DmModeHousemaster> getSgByRoomId(@Param("roomId") Integer roomId);
}
