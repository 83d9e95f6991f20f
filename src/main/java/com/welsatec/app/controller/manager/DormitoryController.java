/*
 * Moves residents out of a floor, a room or a whole building, with an out-of-dorm text from the
 * request. Each endpoint resolves its target into units that DmModeStudentService already handles:
 * a room into its dorm rows, and a building into its floors. Each request runs in one transaction
 * that rolls back on any exception.
 */
package com.welsatec.app.controller.manager;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dto.specialty.MyIdDTO;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dormitory")
public class DormitoryController {

    /**
     * Gives the floor and room retreat operations and, through getDmModeDormService, the dorm and
     * floor services used to look up targets.
     */
    @Autowired
    DmModeStudentService dmModeStudentService;

    /**
     * The id is a floor id, passed straight to the service with the out text.
     */
    @PostMapping("/floor/retreat")
    @OperationLog(title = "楼层管理", subject = "楼层退宿")
    @Transactional(rollbackFor = Exception.class)
    public ApiResp<String> floorRetreat(@Valid @RequestBody MyIdDTO dto) {
        dmModeStudentService.floorRetreat(dto.getId(), dto.getOutText());
        return ApiResp.respOK("");
    }

    @PostMapping("/room/retreat")
    @OperationLog(title = "房间管理", subject = "房间退宿")
    @Transactional(rollbackFor = Exception.class)
    public ApiResp<String> roomRetreat(@Valid @RequestBody MyIdDTO dto) {
        // Collects the dorm rows that are not soft-deleted and belong to this room; each row is
        // retreated separately.
        QueryWrapper<DmModeDorm> wrapper = new QueryWrapper();
        wrapper.eq("is_deleted", 0);
        wrapper.eq("room_id", dto.getId());
        List<DmModeDorm> list = dmModeStudentService.getDmModeDormService().list(wrapper);
        // Runs in one transaction, so a failure on any row rolls back the rows already handled; an
        // empty list does nothing and still succeeds.
        for (DmModeDorm dorm : list) {
            dmModeStudentService.roomRetreat(dorm, dto.getOutText());
        }
        return ApiResp.respOK("");
    }

    @PostMapping("/lou/retreat")
    @OperationLog(title = "楼栋管理", subject = "楼栋退宿")
    @Transactional(rollbackFor = Exception.class)
    public ApiResp<String> louRetreat(@Valid @RequestBody MyIdDTO dto) {
        // Collects the building's floors that are not soft-deleted.
        QueryWrapper<DmModeDormLouFloor> wrapper = new QueryWrapper();
        wrapper.eq("is_deleted", 0);
        wrapper.eq("lou_id", dto.getId());
        List<DmModeDormLouFloor> list = dmModeStudentService.getDmModeDormService().getDmModeDormLouFloorService().list(wrapper);
        // Each floor goes through the same floorRetreat path as the floor endpoint, inside this
        // request's single transaction.
        for (DmModeDormLouFloor floor : list) {
            dmModeStudentService.floorRetreat(floor.getId(), dto.getOutText());
        }
        return ApiResp.respOK("");
    }

}
