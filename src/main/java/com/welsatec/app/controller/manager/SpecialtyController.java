/*
 * Manages specialty records under /specialty: a paged search, a create-or-update with
 * required-field checks, single and batch deletion sharing one service method, and an unpaged list
 * query. Writes go straight to DmModeSchoolCampusSpecialtyService after validation.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusSpecialty;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.specialty.IdDTO;
import com.welsatec.app.pojos.dto.specialty.ListSpecialtyDTO;
import com.welsatec.app.service.DmModeSchoolCampusSpecialtyService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/specialty")
public class SpecialtyController {

    @Autowired
    DmModeSchoolCampusSpecialtyService dmModeSchoolCampusSpecialtyService;

    @GetMapping("/page")
    public ApiResp<List<DmModeSchoolCampusSpecialty>> page(IdDTO dto) {

        QueryWrapper<DmModeSchoolCampusSpecialty> queryWrapper = new QueryWrapper();
        queryWrapper.eq("dmscs.is_deleted", 0);
        // With an empty id, specialties of every college are searched.
        if (StrUtil.isNotEmpty(dto.getId())) {
            queryWrapper.eq("dmscs.college_id", dto.getId());
        }
        queryWrapper.orderByDesc("dmscs.create_time");
        // The keyword matches either the specialty name or the joined college name.
        dto.likeColumns(queryWrapper, "dmscs.name", "dmscc.name");
        Page<DmModeSchoolCampusSpecialty> page = dto.pageObj();

        // The response is this page object itself, so its records are whatever pageSpecialty
        // places into it.
        dmModeSchoolCampusSpecialtyService.pageSpecialty(page, queryWrapper);
        return ApiResp.respOK(page);
    }

    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "专业管理", subject = "专业", insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody DmModeSchoolCampusSpecialty dto) {

        // Name, campus and college are checked in that order, so the first missing field decides
        // the error.
        if (StrUtil.isEmpty(dto.getName())) {
            throw new ApiException("请填写专业");
        }

        if (ObjectUtil.isEmpty(dto.getCampusId())) {
            throw new ApiException("请选择学区");
        }
        if (ObjectUtil.isEmpty(dto.getCollegeId())) {
            throw new ApiException("请选择学院");
        }

        // MyBatis-Plus saveOrUpdate inserts when the id is null or matches no row and updates
        // otherwise; after an insert the generated id is set on the entity, which is why
        // dto.getId() is returned.
        dmModeSchoolCampusSpecialtyService.saveOrUpdate(dto);
        return ApiResp.respOK(dto.getId());
    }

    @PostMapping("/deleted")
    @OperationLog(title = "专业管理", subject = "删除专业{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody com.kepai.base.pojos.dto.IdDTO dto) {
        // The single id becomes a one-element list so both delete endpoints share one service
        // method.
        dmModeSchoolCampusSpecialtyService.deletedAllByIds(CollUtil.newArrayList(dto.getId()));
        return ApiResp.respOK("");
    }

    @PostMapping("/deleteds")
    @OperationLog(title = "专业管理", subject = "批量删除{id}")
    public ApiResp<Object> deleteds(@Valid @RequestBody IdsDTO dto) {
        dmModeSchoolCampusSpecialtyService.deletedAllByIds(dto.getIds());
        return ApiResp.respOK("");
    }

    @GetMapping("/query/list")
    @TokenIgnore
    public ApiResp<Object> list(ListSpecialtyDTO dto) {
        // Unpaged; filtering is done by the service from ListSpecialtyDTO, and unlike the other
        // endpoints this one carries @TokenIgnore.
        List<DmModeSchoolCampusSpecialty> query = dmModeSchoolCampusSpecialtyService.query(dto);
        return ApiResp.respOK(query);
    }
}
