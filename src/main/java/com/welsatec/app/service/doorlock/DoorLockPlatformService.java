/*
 * Sets up a door lock for a room within one transaction that rolls back on any exception. An
 * existing non-deleted lock on the room blocks the call unless force is "1", in which case that
 * lock and its keys are soft-deleted. DoorLockConfig then yields a lock id and key data for the
 * device. A new DmDoorLockInfo with a locally generated id is saved, and an ecard key for the
 * initialising user is inserted against that id.
 */
package com.welsatec.app.service.doorlock;

import cn.hutool.core.util.IdUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.config.DoorLockConfig;
import com.welsatec.app.mapper.DmDoorLockKeyMapper;
import com.welsatec.app.pojos.dao.DmDoorLockInfo;
import com.welsatec.app.pojos.dao.DmDoorLockKey;
import com.welsatec.app.pojos.dto.doorlock.api.InitLockDTO;
import com.welsatec.app.pojos.vo.WeChatLoginUserVo;
import com.kepai.base.config.exception.ApiException;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DoorLockPlatformService {

    @Autowired
    DoorLockConfig doorLockConfig;
    @Autowired
    DmDoorLockInfoService doorLockInfoService;
    @Autowired
    DmDoorLockKeyMapper doorLockKeyMapper;

    /**
     * 初始化门锁
     */
    @Transactional(rollbackFor = Exception.class)
    public DmDoorLockInfo initLock(InitLockDTO dto, WeChatLoginUserVo userVo) {
        // Looks for a non-deleted lock already bound to the requested room.
        DmDoorLockInfo doorLockInfo = doorLockInfoService.getOne(
                new QueryWrapper<DmDoorLockInfo>().
                        eq("room_id", dto.getRoomId())
                        .eq("is_deleted", 0));
        if (doorLockInfo != null) {
            // Without force equal to "1" the call stops with error code 123 and a confirmation
            // question. Resending with force "1" takes the delete path below.
            if (!Objects.equals(dto.getForce(), "1")) {
                throw new ApiException(123, "该房间已存在门锁，继续操作将删除旧的门锁及房间成员？");
            }
            // Passing null makes deleteDoorLockInfo fetch the key service itself. The deletes run
            // inside this transaction, so a later failure undoes them.
            doorLockInfoService.deleteDoorLockInfo(doorLockInfo.getId(), null);
        }
        // The lock id returned here is used to request the key data. Both are stored on the new
        // record as deviceLockId and keyData.
        String lockId = doorLockConfig.initLock(dto);
        String keyData = doorLockConfig.doorLockKeyData(lockId);
        doorLockInfo = new DmDoorLockInfo();
        // The id is generated before saving, so it is already known when the key below references
        // it.
        doorLockInfo.setId(IdUtil.getSnowflake().nextIdStr());
        doorLockInfo.setRoomId(dto.getRoomId());
        doorLockInfo.setUserId(userVo.getId());
        doorLockInfo.setUserName(userVo.getName());
        doorLockInfo.setLockData(dto.getLockData());
        doorLockInfo.setVoiceType(5);
        doorLockInfo.setDeviceTitle(dto.getLockAlias());
        doorLockInfo.setDeviceLockId(lockId);
        doorLockInfo.setKeyData(keyData);
        doorLockInfo.setDevicePassword(dto.getDevicePassword());
        boolean ret = doorLockInfoService.save(doorLockInfo);
        // A failed save throws ApiException, which rolls back the transaction including any
        // earlier soft-delete of the old lock.
        if (!ret) {
            throw new ApiException("保存锁信息失败！");
        }
        // 添加电子钥匙
        DmDoorLockKey doorLockKey = new DmDoorLockKey();
        // The key points at the local record id, the same value deleteDoorLockInfo matches on
        // lock_id. It reuses the lock's key data and alias as its own.
        doorLockKey.setLockId(doorLockInfo.getId());
        doorLockKey.setUserId(userVo.getId());
        doorLockKey.setUserName(userVo.getName());
        doorLockKey.setUserType(2);
        doorLockKey.setKeyName(dto.getLockAlias());
        doorLockKey.setTimes(-1);
        doorLockKey.setKeyType("ecard");
        doorLockKey.setKeyData(doorLockInfo.getKeyData());
        doorLockKey.setVisitPhone(dto.getPhone());
        doorLockKeyMapper.insert(doorLockKey);
        // Returns the saved lock record, including its generated id and the key data from
        // DoorLockConfig.
        return doorLockInfo;
    }

}
