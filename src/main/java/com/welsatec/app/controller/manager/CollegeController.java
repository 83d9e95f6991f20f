/*
 * Manages colleges over HTTP: a paged, searchable list, create-or-update, single and batch delete,
 * and student count queries. Reads go through the service's base mapper, whose pageList,
 * studentLouCount and studentCount queries return view objects directly. Writes go through the
 * service. Both delete endpoints pass their ids to the same deletedAllByIds call, which takes a
 * list.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeSchoolCampusCollegeMapper;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.InsetOrUpdateCollegeDTO;
import com.welsatec.app.pojos.dto.campus.CollegeStudentCountVo;
import com.welsatec.app.pojos.vo.CollegeVo;
import com.welsatec.app.pojos.vo.campus.StudentLouCountVo;
import com.welsatec.app.service.DmModeSchoolCampusCollegeService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/college")
public class CollegeController {

    /**
     * Its base mapper is used directly for the paged list and both count queries.
     */
    @Autowired
    DmModeSchoolCampusCollegeService dmModeSchoolCampusCollegeService;

    /**
     * Marked TokenIgnore, unlike the other endpoints here.
     */
    @GetMapping("/page")
    @TokenIgnore
    public ApiResp<List<CollegeVo>> page(PageDTO dto) {
        QueryWrapper<DmModeSchoolCampusCollege> queryWrapper = new QueryWrapper<>();
        // Only rows not soft-deleted are listed; the "co" prefix must match the alias in the
        // mapper's pageList SQL.
        queryWrapper.eq("co.is_deleted", 0);
        // Ordering from the DTO is applied before the keyword search on the college name.
        dto.doOrder(queryWrapper);
        dto.likeColumns(queryWrapper, "co.name");
        Page<CollegeVo> page = dto.pageObj();
        // The records returned by the mapper are placed into the page object, which becomes the
        // response.
        page.setRecords(dmModeSchoolCampusCollegeService.getBaseMapper().pageList(page, queryWrapper));
        return ApiResp.respOK(page);
    }

    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "学院管理", subject = "学院", insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody InsetOrUpdateCollegeDTO dto) {
        // Copies the DTO onto a new entity; saveOrUpdate then inserts or updates depending on the
        // id it carries.
        DmModeSchoolCampusCollege dmModeSchoolCampusCollege = BeanUtil.copyProperties(dto, DmModeSchoolCampusCollege.class);
        dmModeSchoolCampusCollegeService.saveOrUpdate(dmModeSchoolCampusCollege);
        // After an insert the entity holds its new id, which is returned.
        return ApiResp.respOK(dmModeSchoolCampusCollege.getId());
    }

    @PostMapping("/deleted")
    @OperationLog(title = "学院管理", subject = "删除学院{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody IdDTO dto) {
        // A single id is wrapped in a one-item list so one service method handles both single and
        // batch deletes.
        dmModeSchoolCampusCollegeService.deletedAllByIds(CollUtil.newArrayList(dto.getId()));
        return ApiResp.respOK("");
    }

    @PostMapping("/deletedByIds")
    @OperationLog(title = "学院管理", subject = "批量删除学院{id}")
    public ApiResp<Object> deletedByIds(@Valid @RequestBody IdsDTO dto) {
        dmModeSchoolCampusCollegeService.deletedAllByIds(dto.getIds());
        return ApiResp.respOK("");
    }

    @GetMapping("/student/lou/count")
    public ApiResp<List<StudentLouCountVo>> studentLouCount(@Valid IdDTO dto) {
        // Per-building student counts for the college with the given id.
        return ApiResp.respOK(dmModeSchoolCampusCollegeService.getBaseMapper().studentLouCount(dto.getId()));
    }

    @GetMapping("/student/count")
    public ApiResp<List<CollegeStudentCountVo>> studentCount() {
        // Student counts for all colleges; takes no input.
        return ApiResp.respOK(dmModeSchoolCampusCollegeService.getBaseMapper().studentCount());
    }

}
