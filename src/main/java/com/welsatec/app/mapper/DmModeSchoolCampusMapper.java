/*
 * MyBatis-Plus mapper for campuses that also reads building details for a home page. Every query
 * receives a caller-built wrapper. getCamPus adds a manager id and an instructor flag, while the
 * other four take a building-typed wrapper.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.vo.NameVo;
import com.welsatec.app.pojos.vo.campus.CamPusVo;
import com.welsatec.app.pojos.vo.home.LouDetailsHomeVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 学校关联院校 自己关联 Mapper 接口
 * </p>
 *
 */
public interface DmModeSchoolCampusMapper extends BaseMapper<DmModeSchoolCampus> {

    /**
     * isInstructor is a primitive boolean, so it is never null and reaches the statement as true
     * or false.
     */
    List<CamPusVo> getCamPus(@Param(Constants.WRAPPER) QueryWrapper<DmModeSchoolCampus> wrapper, @Param("managerId")String managerId ,@Param("isInstructor")boolean isInstructor);

    /**
     * 首页楼栋查询
     */
    LouDetailsHomeVo louDetailsHome(@Param(Constants.WRAPPER)QueryWrapper<DmModeDormLou> wrapper);

    /**
     * 首页楼栋男女区查询
     */
    List<NameVo> getLouSex(@Param(Constants.WRAPPER)QueryWrapper<DmModeDormLou> wrapper);

    /**
     * 首页楼栋种类查询
     */
    List<String> getLouTime(@Param(Constants.WRAPPER)QueryWrapper<DmModeDormLou> wrapper);

    /**
     * 根据楼查询所包含院系
     */
    List<String> getLouCollege(@Param(Constants.WRAPPER)QueryWrapper<DmModeDormLou> wrapper);

}
