/*
 * Handles door-lock actions made from the mini program. Each operation first loads the lock
 * through getDmDoorLockInfoDetail, which throws if the id is unknown or soft-deleted, so later
 * steps work on a live lock. A password change also resolves the logged-in student and confirms
 * from the key table that the student's phone holds an admin key on that lock. It then stores the
 * new password locally and pushes it to the lock platform, all inside one transaction.
 */
package com.welsatec.app.service.doorlock;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.config.DoorLockConfig;
import com.welsatec.app.pojos.dao.DmDoorLockInfo;
import com.welsatec.app.pojos.dao.DmDoorLockKey;
import com.welsatec.app.pojos.dao.DmDoorLockOpenDate;
import com.welsatec.app.pojos.dto.doorlock.DoorLockOpenDateAddDTO;
import com.welsatec.app.pojos.dto.doorlock.WeChatDoorLockEditDTO;
import com.welsatec.app.pojos.dto.lock.LockPwdChangeDTO;
import com.welsatec.app.pojos.vo.WeChatLoginUserVo;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.config.exception.ApiException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 小程序中门锁管理员的操作：常开计划、门锁设置、修改密码、门锁详情
 */
@Service
public class DoorLockWeChatBusinessService {

    @Autowired
    DmDoorLockInfoService doorLockInfoService;
    @Autowired
    DmDoorLockKeyService doorLockKeyService;
    @Autowired
    DmDoorLockOpenDateService doorLockOpenDateService;
    @Autowired
    DmModeStudentService studentService;
    @Autowired
    DoorLockConfig doorLockConfig;

    /**
     * 添加门锁常开计划
     */
    public void addDoorLockOpenDate(DoorLockOpenDateAddDTO dto) {
        // The call is made only for its check: an unknown or deleted lock id throws before any
        // plan is saved.
        getDmDoorLockInfoDetail(dto.getLockId());
        // Properties are copied by matching names, so a DTO property with no counterpart on
        // DmDoorLockOpenDate is dropped.
        DmDoorLockOpenDate openDate = BeanUtil.copyProperties(dto, DmDoorLockOpenDate.class);
        doorLockOpenDateService.save(openDate);
    }

    /**
     * 修改门锁设置（音量、电量、常开及其说明），空值不改
     */
    public void editDoorLockInfo(WeChatDoorLockEditDTO dto) {
        DmDoorLockInfo doorLockInfo = getDmDoorLockInfoDetail(dto.getId());
        // ignoreNullValue keeps the stored value for every DTO field left null, so a partial edit
        // changes only the settings that were sent.
        BeanUtil.copyProperties(dto, doorLockInfo, CopyOptions.create().ignoreNullValue());
        doorLockInfoService.updateById(doorLockInfo);
    }

    /**
     * 门锁管理员经门锁平台修改开门密码
     *
     * @param userId 登录的学生id
     */
    @Transactional(rollbackFor = Exception.class)
    public void changeDoorLockPassword(LockPwdChangeDTO dto, String userId) {
        DmDoorLockInfo doorLockInfo = getDmDoorLockInfoDetail(dto.getLockId());
        // The student is found from the token's user id. A null result is reported as an expired
        // login with code 102.
        WeChatLoginUserVo userVo = studentService.getStudentInfoByWeChatInfo("", userId);
        if (userVo == null) {
            throw new ApiException(102, "登录过期，请重新登录！");
        }
        // Admin rights come from the key table: an active key on this lock whose visit_phone
        // equals the student's phone and whose user_type is 2.
        int admin = doorLockKeyService.count(new QueryWrapper<DmDoorLockKey>()
                .eq("is_deleted", 0)
                .eq("lock_id", doorLockInfo.getId())
                .eq("visit_phone", userVo.getPhone())
                .eq("user_type", 2));
        if (admin == 0) {
            throw new ApiException("您不是门锁管理员，无法修改密码");
        }
        // The local record is updated before the platform call. Because the method rolls back on
        // any exception, a changeAdminPassword that throws also undoes the stored password.
        doorLockInfo.setDevicePassword(dto.getPasswd());
        doorLockInfoService.updateById(doorLockInfo);
        doorLockConfig.changeAdminPassword(doorLockInfo.getDeviceLockId(), dto.getPasswd());
    }

    /**
     * 门锁详情
     */
    public DmDoorLockInfo getDmDoorLockInfoDetail(String lockId) {
        DmDoorLockInfo doorLockInfo = doorLockInfoService.getOne(new QueryWrapper<DmDoorLockInfo>()
                .eq("id", lockId)
                .eq("is_deleted", 0));
        if (doorLockInfo == null) {
            throw new ApiException("锁不存在或已删除");
        }
        return doorLockInfo;
    }
}
