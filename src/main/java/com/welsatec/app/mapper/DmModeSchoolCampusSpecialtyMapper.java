/*
 * MyBatis-Plus mapper for specialties, adding one paged query that returns CampusSpecialtyVO rows.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusSpecialty;
import com.welsatec.app.pojos.vo.campus.CampusSpecialtyVO;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 专业表 Mapper 接口
 * </p>
 *
 */
public interface DmModeSchoolCampusSpecialtyMapper extends BaseMapper<DmModeSchoolCampusSpecialty> {

    /**
     * The input page is typed for the entity and the result page for the VO. MyBatis-Plus fills
     * and returns the same object, so the two types differ only at compile time.
     */
    Page<CampusSpecialtyVO> pageSpecialty(Page<DmModeSchoolCampusSpecialty> pageVo, @Param(Constants.WRAPPER) QueryWrapper<DmModeSchoolCampusSpecialty> wrapper);
}
