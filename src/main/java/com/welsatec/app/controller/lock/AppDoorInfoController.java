/*
 * Deletes a door lock, but only for a caller who holds an active admin key to it. The caller's
 * token id is resolved to a user record. That user's phone is matched against undeleted keys of
 * user type 2 on the requested lock. Only after a match is the deletion passed to the lock info
 * service, which is also handed the key service.
 */
package com.welsatec.app.controller.lock;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.pojos.dao.DmDoorLockKey;
import com.welsatec.app.pojos.dto.specialty.IdDTO;
import com.welsatec.app.pojos.vo.WeChatLoginUserVo;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.doorlock.DmDoorLockInfoService;
import com.welsatec.app.service.doorlock.DmDoorLockKeyService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 门锁管理
 *
 */
@RestController
@RequestMapping("/app/door/info")
public class AppDoorInfoController {

    @Resource
    DmDoorLockKeyService dmDoorLockKeyService;

    @Resource
    DmDoorLockInfoService dmDoorLockInfoService;

    @Resource
    DmModeStudentService dmModeStudentService;

    @PostMapping("/del")
    public ApiResp<String> del(@RequestBody @Valid IdDTO dto) {
        //1、验证管理员
        String userId = TokenParse.parse().getId();
        // A key's holder is its visit_phone; its user_id is who issued it.
        WeChatLoginUserVo user = dmModeStudentService.getStudentInfoByWeChatInfo("", userId);
        // If no user is found for the token, the key lookup is skipped and the request gets the
        // same refusal as a non-admin; deleted keys and keys of any other user type never qualify.
        DmDoorLockKey one = user == null ? null : dmDoorLockKeyService.getOne(new QueryWrapper<DmDoorLockKey>().eq("visit_phone", user.getPhone()).eq("is_deleted", 0).eq("lock_id", dto.getId()).eq("user_type", 2));
        if (one == null)
            throw new ApiException("您不是门锁管理员，无法删除");
        //2、删除锁信息
        dmDoorLockInfoService.deleteDoorLockInfo(dto.getId(),dmDoorLockKeyService);
        // The body is an empty string, so success shows only in the response wrapper.
        return ApiResp.respOK("");
    }

}
