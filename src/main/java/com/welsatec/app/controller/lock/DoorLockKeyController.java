/*
 * REST endpoints under /door/lock/key that transfer a lock's room administrator, list keys for the
 * caller, soft-delete a key and add a key. Each handler hands its work to DmDoorLockKeyService.
 * The list, delete and add endpoints take the caller's id from TokenParse.parse(), while transfer
 * passes only fields from the request body. Deletion applies its checks in a fixed order, so the
 * first one that fails decides the error message.
 */
package com.welsatec.app.controller.lock;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.welsatec.app.pojos.dao.DmDoorLockKey;
import com.welsatec.app.pojos.dto.doorlock.DoorLockTransferAdminDTO;
import com.welsatec.app.pojos.dto.lock.KeyAddDTO;
import com.welsatec.app.pojos.dto.lock.KeyListDTO;
import com.welsatec.app.pojos.dto.specialty.IdDTO;
import com.welsatec.app.service.doorlock.DmDoorLockKeyService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 钥匙管理接口
 *
 */
@RestController
@RequestMapping("/door/lock/key")
public class DoorLockKeyController {

    /**
     * 钥匙服务
     */
    @Autowired
    DmDoorLockKeyService doorLockKeyService;

    /**
     * 转让房间管理员
     *
     * @param require 转让房间管理员请求对象
     */
    @PostMapping("/admin/transfer")
    public ApiResp<String> transferAdmin(@RequestBody @Valid DoorLockTransferAdminDTO require) {
        doorLockKeyService.transferAdmin(require.getLockId(), require.getPhone(), require.getKeyId());
        return ApiResp.respOK("");
    }

    /**
     * 钥匙列表
     *
     * @param require 钥匙列表请求对象
     */
    @GetMapping("/list")
    public ApiResp<List<DmDoorLockKey>> list(@Valid KeyListDTO require) {
        TokenParse token = TokenParse.parse();
        // Filtering by the request object is left to the service, which also receives the caller's
        // token id.
        return ApiResp.respOK(doorLockKeyService.doorLockKeyList(require, token.getId()));
    }

    @PostMapping("/del")
    public ApiResp<String> del(@RequestBody @Valid IdDTO dto) {
        DmDoorLockKey byId = doorLockKeyService.getById(dto.getId());
        // A missing row and a row already marked deleted get the same error, so a repeat delete is
        // rejected here.
        if (byId == null || byId.getIsDeleted() == 1)
            throw new ApiException("该钥匙已被删除");
        // The admin check uses the lock id stored on the key itself, not one supplied by the
        // client.
        if (!doorLockKeyService.isLockAdmin(byId.getLockId(), TokenParse.parse().getId()))
            throw new ApiException("您不是门锁管理员，无法删除");
        // The userType 2 check runs only after the admin check, so a non-admin always gets the
        // admin error first.
        if (byId.getUserType() == 2)
            throw new ApiException("房间管理员不可删除");
        // This soft-deletes by setting is_deleted to 1 rather than removing the row; getById still
        // finds the row afterwards, which the check above relies on.
        doorLockKeyService.update(new UpdateWrapper<DmDoorLockKey>().set("is_deleted", 1).eq("id", dto.getId()));
        return ApiResp.respOK("");
    }

    /**
     * 添加钥匙
     *
     * @param dto 添加钥匙请求类
     */
    @PostMapping("/add")
    public ApiResp<String> add(@RequestBody @Valid KeyAddDTO dto) {
        TokenParse token = TokenParse.parse();
        String userId = token.getId();
        // Only this endpoint rejects an empty caller id, using error code 102; list and delete
        // pass the id on without checking it.
        if (StrUtil.isEmpty(userId))
            throw new ApiException(102, "登录已过期");
        doorLockKeyService.addDoorLockKey(dto, token.getId());
        return ApiResp.respOK("");
    }
}
