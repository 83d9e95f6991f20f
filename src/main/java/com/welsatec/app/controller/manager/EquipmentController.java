/*
 * Manages equipment and its inspection records under /equipment, plus an area list per campus.
 * Equipment is paged, viewed, saved and deleted through its service. Records are added through the
 * record service, and the /record/del endpoint marks them deleted by setting is_deleted instead of
 * removing the row. Two handler names are overloaded: pageEquipment serves both paging and
 * details, and editRecord serves both add and delete, told apart by their parameter types.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.mapper.DmModeDormAreaMapper;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeEquipment;
import com.welsatec.app.pojos.dao.DmModeEquipmentRecord;
import com.welsatec.app.pojos.dto.mode.EditEquipmentDTO;
import com.welsatec.app.pojos.dto.mode.EditRecordDTO;
import com.welsatec.app.pojos.dto.mode.PageEquipmentDTO;
import com.welsatec.app.pojos.vo.mode.PageEquipmentVo;
import com.welsatec.app.service.DmModeEquipmentRecordService;
import com.welsatec.app.service.DmModeEquipmentService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 器材维护
 * </p>
 *
 */
@RestController
@RequestMapping("/equipment")
public class EquipmentController {

    @Autowired
    DmModeEquipmentService dmModeEquipmentService;

    @Autowired
    DmModeEquipmentRecordService dmModeEquipmentRecordService;

    /**
     * Used directly, without a service, for the campus area query.
     */
    @Autowired
    DmModeDormAreaMapper dmModeDormAreaMapper;

    /**
     * 器材管理
     */
    @GetMapping("/page")
    public ApiResp<List<PageEquipmentVo>> pageEquipment(PageEquipmentDTO dto) {
        // Filtering and paging are done inside the service.
        return ApiResp.respOK(dmModeEquipmentService.pageEquipment(dto));
    }

    /**
     * 器材管理详情
     */
    @GetMapping("/details")
    public ApiResp<PageEquipmentVo> pageEquipment(@Valid IdDTO dto) {
        // Loads one equipment item by id for the detail view.
        return ApiResp.respOK(dmModeEquipmentService.detailsEquipment(dto.getId()));
    }

    /**
     * 添加编辑器材
     */
    @PostMapping("/edit")
    @OperationLog(title = "器材管理", subject = "添加编辑器材")
    public ApiResp<String> editEquipment(@Valid @RequestBody EditEquipmentDTO dto) {
        DmModeEquipment equipment = BeanUtil.copyProperties(dto, DmModeEquipment.class);
        // With an id this updates the equipment, otherwise it inserts it.
        dmModeEquipmentService.saveOrUpdate(equipment);
        return ApiResp.respOK("");
    }

    /**
     * 器材删除
     */
    @PostMapping("/del")
    @OperationLog(title = "器材管理", subject = "删除器材")
    public ApiResp<String> delEquipment(@Valid @RequestBody IdDTO dto) {
        dmModeEquipmentService.removeById(dto.getId());
        return ApiResp.respOK("");
    }

    /**
     * 器材维护记录
     */
    @GetMapping("/record/page")
    public ApiResp<List<DmModeEquipmentRecord>> pageRecord(@Valid com.welsatec.app.pojos.dto.specialty.IdDTO dto) {
        // Takes the IdDTO from the specialty package, not the shared base one, to pick the
        // equipment whose records are paged.
        return ApiResp.respOK(dmModeEquipmentRecordService.pageRecord(dto));
    }

    /**
     * 添加排查记录
     */
    @PostMapping("/record/edit")
    @OperationLog(title = "器材管理", subject = "添加排查记录")
    public ApiResp<String> editRecord(@Valid @RequestBody EditRecordDTO dto) {
        DmModeEquipmentRecord record = BeanUtil.copyProperties(dto, DmModeEquipmentRecord.class);
        // When no inspection time is sent, the current time is used; otherwise the value copied
        // from the DTO stays.
        if (StrUtil.isEmpty(dto.getTroubleshootingTime())) {
            record.setTroubleshootingTime(DateUtil.date());
        }
        // Always inserts, so this endpoint cannot edit an existing record.
        dmModeEquipmentRecordService.save(record);
        return ApiResp.respOK("");
    }

    /**
     * 删除
     */
    @PostMapping("/record/del")
    @OperationLog(title = "器材管理", subject = "删除排查记录")
    public ApiResp<String> editRecord(@Valid @RequestBody IdDTO dto) {
        DmModeEquipmentRecord byId = dmModeEquipmentRecordService.getById(dto.getId());
        // A missing id is silently ignored and still reports success.
        if (ObjectUtil.isNotEmpty(byId)) {
            byId.setIsDeleted(1);
            dmModeEquipmentRecordService.updateById(byId);
        }
        return ApiResp.respOK("");
    }

    /**
     * 区域
     */
    @GetMapping("/record/area")
    public ApiResp<List<DmModeDormArea>> getArea(@Valid IdDTO dto) {
        // The id here is a campus id; only areas of that campus that are not deleted are listed.
        QueryWrapper<DmModeDormArea> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("is_deleted", 0);
        queryWrapper.eq("campus_id",dto.getId());
        return ApiResp.respOK(dmModeDormAreaMapper.selectList(queryWrapper));
    }
}
