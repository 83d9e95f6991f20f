/*
 * Lists and soft-deletes door locks. doorLockInfoPage builds a wrapper over the ddli alias with
 * these conditions: non-deleted rows only, an optional room filter, a fuzzy match on device_title
 * through the DTO, and newest first. It passes the wrapper and the DTO's page to a custom mapper
 * query. deleteDoorLockInfo marks a lock deleted and then marks every key that references it.
 */
package com.welsatec.app.service.doorlock;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmDoorLockInfoMapper;
import com.welsatec.app.pojos.dao.DmDoorLockInfo;
import com.welsatec.app.pojos.dao.DmDoorLockKey;
import com.welsatec.app.pojos.dto.doorlock.DoorLockInfoPageDTO;
import com.welsatec.app.pojos.vo.doorlock.DmDoorLockInfoVo;

import org.springframework.stereotype.Service;

@Service
public class DmDoorLockInfoService extends ServiceImpl<DmDoorLockInfoMapper, DmDoorLockInfo> {
    
    public Page<DmDoorLockInfoVo> doorLockInfoPage(DoorLockInfoPageDTO dto) {
        QueryWrapper<DmDoorLockInfo> queryWrapper = new QueryWrapper<DmDoorLockInfo>()
                .eq("ddli.is_deleted", 0)
                .eq(ObjectUtil.isNotEmpty(dto.getRoomId()), "ddli.room_id", dto.getRoomId())
                .orderByDesc("ddli.create_time");
        dto.likeColumns(queryWrapper, "ddli.device_title");
        Page<DmDoorLockInfoVo> page = dto.pageObj();
        return this.baseMapper.doorLockInfoPage(page, queryWrapper);
    }
    
    /**
     * 删除门锁信息 及密钥信息
     * @param lockId
     */
    public void deleteDoorLockInfo(String lockId, DmDoorLockKeyService keyService) {
        // Callers may pass null, as DoorLockPlatformService.initLock does. In that case the key
        // service is fetched from the Spring context.
        if (keyService == null) {
            keyService = SpringUtil.getBean(DmDoorLockKeyService.class);
        }      
        // Both updates require is_deleted = 0, so already deleted rows are skipped. Keys are
        // matched on lock_id against the lock's own record id, not its device lock id.
        update(new UpdateWrapper<DmDoorLockInfo>().set("is_deleted", 1).eq("id", lockId).eq("is_deleted", 0));
        keyService.update(new UpdateWrapper<DmDoorLockKey>().set("is_deleted", 1).eq("lock_id", lockId).eq("is_deleted", 0));
    }
}
