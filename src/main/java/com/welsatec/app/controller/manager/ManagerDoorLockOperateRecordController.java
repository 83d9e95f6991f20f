/*
 * Serves the manager endpoints for door lock operation records. Paging, adding and deleting are
 * delegated to the record service. Detail is read by id and copied into the view object before it
 * is returned. Batch deletion first turns the posted id objects into a plain list of non-empty id
 * strings.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.text.CharSequenceUtil;

import com.welsatec.app.pojos.dao.DmDoorLockOperateRecord;
import com.welsatec.app.pojos.dto.doorlock.DoorLockOperateRecordDTO;
import com.welsatec.app.pojos.dto.doorlock.DoorLockOperateRecordEditDTO;
import com.welsatec.app.pojos.vo.doorlock.DmDoorLockOperateRecordVo;
import com.welsatec.app.service.doorlock.DmDoorLockOperateRecordService;
import com.kepai.base.config.operation.OperationLog;

import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.validation.Valid;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 门锁操作记录管理
 */
@RestController
@RequestMapping("/manager/door/lock/operator")
public class ManagerDoorLockOperateRecordController {


    @Autowired
    DmDoorLockOperateRecordService doorLockOperateRecordService;

    /**
     * 分页查询门锁设备操作记录
     */
    @GetMapping("/page")
    public ApiResp<List<DmDoorLockOperateRecordVo>> page(DoorLockOperateRecordDTO dto) {
        // 获取分页对象
        return ApiResp.respOK(doorLockOperateRecordService.recordPage(dto));
    }


    /**
     * 添加门锁设备操作记录
     */
    @PostMapping("/save")
    @OperationLog(title = "门锁操作记录管理", subject = "编辑门锁操作记录信息")
    public ApiResp<String> deviceEdit(@Valid @RequestBody DoorLockOperateRecordEditDTO dto) {
        // The service receives the whole DTO, so any validation or mapping beyond @Valid happens
        // inside addOperateRecord.
        doorLockOperateRecordService.addOperateRecord(dto);
        return ApiResp.respOK("");
    }

    /**
     * 查询门锁操作记录详情
     */
    @GetMapping("/detail")
    public ApiResp<DmDoorLockOperateRecordVo> detail(@Valid IdDTO dto) {

        // For an unknown id this is null, and Spring's BeanUtils.copyProperties rejects a null
        // source with an exception instead of returning an empty view.
        DmDoorLockOperateRecord dmDoorLockOperateRecord =  doorLockOperateRecordService.getById(dto.getId());
        DmDoorLockOperateRecordVo infoVo = new DmDoorLockOperateRecordVo();
        // Only properties whose names and types match on both classes are copied, so view fields
        // without an entity counterpart stay at their defaults.
        BeanUtils.copyProperties(dmDoorLockOperateRecord, infoVo);
        return ApiResp.respOK(infoVo);

    }

    /**
     * 删除门锁设备操作记录
     */
    @PostMapping("/del")
    @OperationLog(title = "门锁设备操作记录管理", subject = "删除门锁操作记录{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody List<IdDTO> idDTOList) {
        // Each IdDTO yields its id, and null or empty ids are dropped, e.g.
        // [{id:"a"},{id:""},{id:null}] becomes ["a"]; an all-empty body passes an empty list to
        // the service.
        List<String> idList = idDTOList.stream().flatMap(idDTO -> Stream.of(idDTO.getId())).filter(CharSequenceUtil::isNotEmpty).collect(Collectors.toList());
        doorLockOperateRecordService.deleteDoorLockOperateRecord(idList);
        return ApiResp.respOK("");
    }

}
