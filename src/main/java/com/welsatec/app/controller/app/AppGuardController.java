/*
 * Drives the dorm guard's side of house applications under /app/guard. It pages top-level
 * applications that are waiting for or under viewing, or approved check-out and room-change ones,
 * and adds each student's counselor name. It offers a detail view that merges the application with
 * the student's passport data. Each POST action loads an application by id, changes its fields or
 * state, saves it with updateById and then records a named step through saveStepData. Provide sets
 * WAIT_VIEWING, viewing start sets UNDER_VIEWING and viewing finish sets VIEWING_COMPLETED. A
 * passed check sets REFUND_CONFIRM or WAIT_VIEWING by applyType, and a failed check sets
 * CHECK_FAILED.
 */
package com.welsatec.app.controller.app;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.AuthManageLou;
import com.welsatec.app.pojos.dao.DmModeHouseApply;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dto.IdPhotoDTO;
import com.welsatec.app.pojos.dto.LongIdDTO;
import com.welsatec.app.pojos.dto.ProvideDTO;
import com.welsatec.app.pojos.en.HouseApplyState;
import com.welsatec.app.pojos.vo.house.HouseApplyDetailVO;
import com.welsatec.app.service.DmModeHouseApplyService;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * app护宿员
 */
@RequiredArgsConstructor
@RestController
@RequestMapping("/app/guard")
public class AppGuardController {
    /**
     * Both services are final and injected through the Lombok-generated constructor.
     */
    private final DmModeHouseApplyService dmModeHouseApplyService;

    private final DmModeStudentService dmModeStudentService;


    @GetMapping("/page")
    public ApiResp<List<DmModeHouseApply>> page(PageDTO dto) {
        // 管理员权限层级
        List<AuthManageLou> authManageLouList = CollUtil.newArrayList();

        // Keeps non-deleted rows with no parentId whose state is UNDER_VIEWING or WAIT_VIEWING, or
        // APPROVE with applyType checkOut or changeRoom. The and(...) wraps that OR so it cannot
        // bypass the other conditions. Rows come newest first, and the louId filter applies only
        // when authManageLouList is non-empty.
        Page<DmModeHouseApply> page = dmModeHouseApplyService.page(dto.pageObj(), new LambdaQueryWrapper<DmModeHouseApply>()
                .eq(BaseDAO::getIsDeleted, 0)
                .isNull(DmModeHouseApply::getParentId)
                .and(e -> e.in(DmModeHouseApply::getCurrentState, HouseApplyState.UNDER_VIEWING, HouseApplyState.WAIT_VIEWING)
                        .or(e2 -> e2.in(DmModeHouseApply::getCurrentState, HouseApplyState.APPROVE)
                                .in(DmModeHouseApply::getApplyType, "checkOut", "changeRoom")))
                .in(CollUtil.isNotEmpty(authManageLouList), DmModeHouseApply::getLouId, authManageLouList.stream().map(AuthManageLou::getLouId).collect(Collectors.toList()))
                .orderByDesc(BaseDAO::getCreateTime)
        );

        List<DmModeHouseApply> records = page.getRecords();
        if(CollUtil.isNotEmpty(records)) {
            // Blank student ids are dropped and duplicates collapse in the set, so one query
            // fetches every student on the page.
            Set<String> studentIds = records.stream().map(DmModeHouseApply::getStudentId).filter(CharSequenceUtil::isNotEmpty).collect(Collectors.toSet());
            if(CollUtil.isNotEmpty(studentIds)) {
                List<DmModeStudent> students = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>()
                        .in(BaseDAO::getId, studentIds)
                        .eq(BaseDAO::getIsDeleted, 0));
                // Keys are stringified ids to match the String studentId on applications, e.g. id
                // 1001 is keyed as "1001".
                Map<String, DmModeStudent> studentMap = students.stream().collect(Collectors.toMap(s -> String.valueOf(s.getId()), s -> s));
                records.forEach(record -> {
                    DmModeStudent student = studentMap.get(record.getStudentId());
                    // instructorName is replaced only when the student exists and has a non-empty
                    // counselor name; otherwise the stored value stays.
                    if (student != null && StrUtil.isNotEmpty(student.getCounselorName())) {
                        record.setInstructorName(student.getCounselorName());
                    }
                });
            }
        }
        // The records were changed in place, so the returned page carries the added counselor
        // names.
        return ApiResp.respOK(page);
    }

    @GetMapping("/details")
    public ApiResp<HouseApplyDetailVO> details(Long id) {
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(id);
        HouseApplyDetailVO detailVO = BeanUtil.copyProperties(houseApply, HouseApplyDetailVO.class);
        // houseFiles is set from the entity's getter after the bean copy, so it reflects
        // getHouseFiles() and not just the copied field.
        detailVO.setHouseFiles(houseApply.getHouseFiles());
        DmModeStudent byId = dmModeStudentService.getById(houseApply.getStudentId());
        // Passport number, passport photo and counselor name come from the student record; a
        // missing student leaves them as copied.
        if (byId != null) {
            detailVO.setPassportNumber(byId.getPassportNumber());
            detailVO.setPassportPhoto(byId.getPassportPhoto());
            if(StrUtil.isNotEmpty(byId.getCounselorName())) {
                detailVO.setInstructorName(byId.getCounselorName());
            }
        }
        return ApiResp.respOK(detailVO);
    }

    @PostMapping("/provide")
    public ApiResp<String> provide(@RequestBody @Valid ProvideDTO dto) {
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        // Only a COMPLETED application is refused; any other state, including CHECK_FAILED, moves
        // to WAIT_VIEWING with the new house options.
        if (HouseApplyState.COMPLETED.equals(houseApply.getCurrentState())) {
            throw new ApiException("该申请已处理完成");
        }
        houseApply.setHouseOptions(dto.getHouseOptions());
        houseApply.setCurrentState(HouseApplyState.WAIT_VIEWING);
        dmModeHouseApplyService.updateById(houseApply);
        dmModeHouseApplyService.saveStepData(houseApply, "提交看房记录");
        return ApiResp.respOK("");
    }

    @PostMapping("/old/room/photo")
    public ApiResp<String> provide(@RequestBody @Valid IdPhotoDTO dto) {
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        houseApply.setOldRoomPhoto(dto.getPhoto());
        dmModeHouseApplyService.updateById(houseApply);
        dmModeHouseApplyService.saveStepData(houseApply, "提交旧房间照片");
        return ApiResp.respOK("");
    }

    @PostMapping("/viewing/start")
    public ApiResp<String> viewingStart(@RequestBody @Valid LongIdDTO dto) {
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        // The state is set whatever its previous value was.
        houseApply.setCurrentState(HouseApplyState.UNDER_VIEWING);
        dmModeHouseApplyService.updateById(houseApply);
        dmModeHouseApplyService.saveStepData(houseApply, "开始看房");
        return ApiResp.respOK("");
    }

    @PostMapping("/viewing/finish")
    public ApiResp<String> viewingFinish(@RequestBody @Valid LongIdDTO dto) {
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        // Like viewing start, this sets the state without checking the current one.
        houseApply.setCurrentState(HouseApplyState.VIEWING_COMPLETED);
        dmModeHouseApplyService.updateById(houseApply);
        dmModeHouseApplyService.saveStepData(houseApply, "结束看房");
        return ApiResp.respOK("");
    }

    @PostMapping("/check/passed")
    public ApiResp<String> checkPassed(@RequestBody @Valid IdPhotoDTO dto) {
        // The photo, acRemote, furniture and roomMate values are all taken from the request before
        // the new state is chosen.
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        houseApply.setOldRoomPhoto(dto.getPhoto());
        houseApply.setAcRemote(dto.getAcRemote());
        houseApply.setFurniture(dto.getFurniture());
        houseApply.setRoomMate(dto.getRoomMate());
        String applyType = houseApply.getApplyType();
        // 退宿-退费确认
        if ("checkOut".equals(applyType)) {
            houseApply.setCurrentState(HouseApplyState.REFUND_CONFIRM);
            // 换宿舍-待看房
        } else if ("changeRoom".equals(applyType)) {
            houseApply.setCurrentState(HouseApplyState.WAIT_VIEWING);
        }
        dmModeHouseApplyService.updateById(houseApply);
        dmModeHouseApplyService.saveStepData(houseApply, "验房通过");
        return ApiResp.respOK("");
    }

    @PostMapping("/check/failed")
    public ApiResp<String> checkFailed(@RequestBody @Valid IdPhotoDTO dto) {
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        houseApply.setOldRoomPhoto(dto.getPhoto());
        houseApply.setAcRemote(dto.getAcRemote());
        houseApply.setFurniture(dto.getFurniture());
        houseApply.setRoomMate(dto.getRoomMate());
        // CHECK_FAILED is set for every applyType; provide can later move it to WAIT_VIEWING,
        // since provide blocks only COMPLETED.
        houseApply.setCurrentState(HouseApplyState.CHECK_FAILED);
        dmModeHouseApplyService.updateById(houseApply);
        dmModeHouseApplyService.saveStepData(houseApply, "验房不通过");
        return ApiResp.respOK("");
    }
}
