/*
 * Serves the manager endpoints for door lock devices and the member keys bound to each lock.
 * Paging, detail and delete calls go to the lock service. Saves choose insert or update from
 * whether the copied entity carries an id. The member endpoints use the key service: member
 * deletion sets is_deleted to 1 on a key, which removes that key from the member list query.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmDoorLockInfo;
import com.welsatec.app.pojos.dao.DmDoorLockKey;
import com.welsatec.app.pojos.dto.doorlock.DoorLockInfoEditDTO;
import com.welsatec.app.pojos.dto.doorlock.DoorLockInfoPageDTO;
import com.welsatec.app.pojos.vo.doorlock.DmDoorLockInfoVo;
import com.welsatec.app.service.doorlock.DmDoorLockInfoService;
import com.welsatec.app.service.doorlock.DmDoorLockKeyService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 门锁设备管理
 */
@RestController
@RequestMapping("/manager/door/lock/info")
public class ManagerDoorLockInfoController {


    @Autowired
    DmDoorLockInfoService dmDoorLockInfoService;

    @Resource
    DmDoorLockKeyService dmDoorLockKeyService;
    /**
     * 分页查询门锁设备
     */
    @RequestMapping("/page")
    public ApiResp<List< DmDoorLockInfoVo>> page(DoorLockInfoPageDTO dto) {
        // 获取分页对象
        Page<DmDoorLockInfoVo> list = dmDoorLockInfoService.doorLockInfoPage(dto);

        return ApiResp.respOK(list);
    }

    /**
     * 添加或编辑门锁设备
     */
    @PostMapping("/save")
    @OperationLog(title = "门锁设备管理", subject = "编辑门锁信息")
    public ApiResp<String> deviceEdit(@Valid @RequestBody DoorLockInfoEditDTO dto) {
        DmDoorLockInfo doorLockInfo = new DmDoorLockInfo();
        // The third argument limits copying to properties declared on DmDoorLockInfo, so DTO
        // fields the entity lacks are ignored; an id sent in the DTO is copied too and decides the
        // branch below.
        BeanUtils.copyProperties(dto,doorLockInfo,DmDoorLockInfo.class);
        // A null or empty id means a new lock and is inserted; any other id updates that row, e.g.
        // id "abc" runs updateById for "abc" and inserts nothing.
        if (ObjectUtil.isEmpty(doorLockInfo.getId())) {
            dmDoorLockInfoService.save(doorLockInfo);
        }else{
            dmDoorLockInfoService.updateById(doorLockInfo);
        }
       return ApiResp.respOK("");
    }


    @PostMapping("del")
    public ApiResp<String> deviceDel(@RequestBody @Valid IdDTO dto) {
        dmDoorLockInfoService.deleteDoorLockInfo(dto.getId(), dmDoorLockKeyService);
        return ApiResp.respOK("");
    }

    /**
     * 房间成员列表
     */
    @GetMapping("/member/list")
    public ApiResp<List<DmDoorLockKey>> memberList( @Valid IdDTO  dto) {

        // Keeps only keys that are not soft-deleted, belong to the requested lock and have a
        // user_type other than 0, so keys of type 0 never show up as members.
        List<DmDoorLockKey> list = dmDoorLockKeyService.list(new QueryWrapper<DmDoorLockKey>().eq("is_deleted", 0).ne("user_type",0).eq("lock_id", dto.getId()));



        return ApiResp.respOK(list);
    }

    /**
     * 删除成员
     */
    @PostMapping("/member/del")
    public ApiResp<String> memberDel(@RequestBody @Valid IdDTO dto) {
        DmDoorLockKey byId = dmDoorLockKeyService.getById(dto.getId());
        // An unknown key id ends with an error message rather than a silent success.
        if (byId == null) {
            throw new ApiException("房间成员不存在");
        }
        // Soft delete: the row stays, but is_deleted 1 filters it out of the member list query
        // above.
        byId.setIsDeleted(1);
        dmDoorLockKeyService.updateById(byId);
        return ApiResp.respOK("");
    }

    @GetMapping("/detail")
    public ApiResp<DmDoorLockInfo> detail( @Valid  IdDTO dto) {
        // When no lock has this id the response carries null data; no existence check is made.
        DmDoorLockInfo doorLockInfo = dmDoorLockInfoService.getById(dto.getId());
        return ApiResp.respOK(doorLockInfo);
    }

}
