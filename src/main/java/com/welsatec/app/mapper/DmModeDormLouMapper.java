/*
 * MyBatis-Plus mapper for dorm buildings. It offers paged listings, home-page lists and statistics
 * built from caller wrappers, and export and count queries that take no input. Methods with a Page
 * return type hand back the same Page they receive, filled in.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.vo.campus.DormLouVo;
import com.welsatec.app.pojos.vo.home.LouListHomeVo;
import com.welsatec.app.pojos.vo.home.StatisticsHomeVo;
import com.welsatec.app.pojos.vo.lou.LouDongVo;
import com.welsatec.app.pojos.vo.lou.LouHomeVo;
import com.welsatec.app.pojos.vo.room.ExportLouStatVo;
import com.welsatec.app.pojos.vo.user.UserTypeVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 宿舍楼表 Mapper 接口
 * </p>
 *
 */
public interface DmModeDormLouMapper extends BaseMapper<DmModeDormLou> {

    Page<LouDongVo> pageList(Page<LouDongVo> louPage, @Param(Constants.WRAPPER) QueryWrapper<DmModeDormLou> wrapper);

    /**
     * 根据区域和楼查询楼
     */
    Page<DormLouVo> dormLouAll(Page<DormLouVo> louPage, @Param("areaId") String areaId, @Param("louId") String louId );
    /**
     * Combines the wrapper's conditions with a separate managerId argument.
     */
    Page<DormLouVo> dormLouNoAll(Page<DormLouVo> page, @Param(Constants.WRAPPER) QueryWrapper<DmModeDormLou> wrapper,@Param("managerId") String managerId);


    List<LouListHomeVo> louListHome(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLou> wrapper);

    /**
     * Single result; several rows make MyBatis throw TooManyResultsException.
     */
    StatisticsHomeVo statisticsHome(@Param(Constants.WRAPPER)QueryWrapper<DmModeDormLou> wrapper);

    LouHomeVo louHome(String id);

    List<String> getByLouId(@Param("louId") String louId);

    List<ExportLouStatVo> exportLouStat();

    List<UserTypeVo> exportUserTypeStat();

    /**
     * Integer, so a missing row gives null.
     */
    Integer tjlou();
}
