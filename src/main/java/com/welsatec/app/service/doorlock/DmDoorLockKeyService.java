/*
 * Manages door lock keys: listing the keys on a lock that can be used right now, checking and
 * transferring the lock's admin role, and adding new keys after duplicate checks. Listing resolves
 * the caller through the student service and queries the key table. It then drops keys whose time
 * window excludes the current moment or whose use count is spent, where use is counted from
 * successful operation records for each key. Transfer demotes the current admin key (user type 2)
 * to 1 and promotes the target key to 2 in one transaction. Adding checks the request by user type
 * and key type before inserting.
 */
package com.welsatec.app.service.doorlock;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmDoorLockKeyMapper;
import com.welsatec.app.pojos.dao.DmDoorLockKey;
import com.welsatec.app.pojos.dao.DmDoorLockOperateRecord;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dto.lock.KeyAddDTO;
import com.welsatec.app.pojos.dto.lock.KeyListDTO;
import com.welsatec.app.pojos.vo.WeChatLoginUserVo;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.config.exception.ApiException;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DmDoorLockKeyService extends ServiceImpl<DmDoorLockKeyMapper, DmDoorLockKey> {
    
    @Autowired
    private DmModeStudentService studentService;
    
    @Autowired
    private DmDoorLockOperateRecordService doorLockOperateRecordService;
    
    /**
     * 获取门锁密钥
     * @param dto 门锁id 用户类型 密钥类型
     */
    public List<DmDoorLockKey> doorLockKeyList(KeyListDTO dto, String userId) {
        // The caller is looked up by userId with an empty first argument; a missing user or a user
        // with no phone fails with code 102 (login expired).
        WeChatLoginUserVo byWeChatInfo = studentService.getStudentInfoByWeChatInfo("", userId);
        if (byWeChatInfo == null || StrUtil.isEmpty(byWeChatInfo.getPhone())) {
            throw new ApiException(102, "登录过期，请重新登录！");
        }
        // The "ddlk." column prefixes are for the mapper's doorLockOfKeys query. The key type
        // condition is added only when a key type is given.
        QueryWrapper<DmDoorLockKey> last = new QueryWrapper<DmDoorLockKey>()
                .eq("ddlk.is_deleted", "0")
                .eq("ddlk.lock_id", dto.getLockId())
                .eq(StrUtil.isNotEmpty(dto.getKeyType()), "ddlk.key_type", dto.getKeyType());
        if (StrUtil.isNotEmpty(dto.getUserType())) {
            // The user type is a comma-separated list, so "1,2" becomes user_type in ('1','2').
            last.in("ddlk.user_type", StrUtil.split(dto.getUserType(), ','));
        }
        // last() appends raw SQL, so admin keys (user_type 2) sort first and the newest come first
        // within each group.
        last.last("order by if(ddlk.user_type=2, 1, 0) desc,create_time desc");
        
        List<DmDoorLockKey> doorLockKeys = baseMapper.doorLockOfKeys(last);
        return filterDoorLockKeys(doorLockKeys, byWeChatInfo.getPhone());
    }
    
    /**
     * 过滤掉 次数用完 日期未开始 过期的 电子钥匙
     */
    private List<DmDoorLockKey> filterDoorLockKeys(List<DmDoorLockKey> doorLockKeys, String phone) {
        // A key is dropped when its times value is 0, its start is still ahead, or its end has
        // passed. A times value of -1 means unlimited use. Any other value is compared with the
        // count of successful operations.
        return doorLockKeys.stream().filter(doorLockKey -> {
            int times = doorLockKey.getTimes();
            if (times == 0) {
                return false;
            }
            // The current time is read again for each key.
            DateTime nowDate = DateUtil.date();
            if (ObjectUtil.isNotNull(doorLockKey.getKeyStartTime())) {
                // A negative result means now is before the start; a start equal to now keeps the
                // key.
                int ret = DateUtil.compare(nowDate, doorLockKey.getKeyStartTime());
                if (ret < 0) {
                    return false;
                }
            }
            if (ObjectUtil.isNotNull(doorLockKey.getKeyEndTime())) {
                int ret = DateUtil.compare(doorLockKey.getKeyEndTime(), nowDate);
                if (ret < 0) {
                    return false;
                }
            }
            if (times == -1) { // 无限
                return true;
            }
            // 检查是否存在次数记录
            int operateCount = doorLockOperateRecordService.count(new QueryWrapper<DmDoorLockOperateRecord>()
                    .eq("is_deleted", 0)
                    .eq("type", 1)
                    .eq("result", 1)
                    .eq("door_lock_id", doorLockKey.getLockId())
                    .eq("key_id", doorLockKey.getId())
            );
            // For example, times 3 with 2 successful records keeps the key, and with 3 records it
            // drops it. Each key with a positive limit costs one count query.
            return operateCount < times;
        }).collect(Collectors.toList());
    }
    
    /**
     * Whether the signed-in user holds the lock's admin key (user type 2, matched by phone).
     */
    public boolean isLockAdmin(String lockId, String userId) {
        WeChatLoginUserVo user = studentService.getStudentInfoByWeChatInfo("", userId);
        // Returns false when the user is not found; otherwise it checks for an undeleted type-2
        // key on this lock with the user's phone.
        return user != null && this.count(new QueryWrapper<DmDoorLockKey>().eq("visit_phone", user.getPhone()).eq("is_deleted", 0).eq("lock_id", lockId).eq("user_type", 2)) > 0;
    }

    /**
     * Any exception below rolls back both updates, so a failed promotion also undoes the demotion.
     */
    @Transactional(rollbackFor = Exception.class)
    public void transferAdmin(String lockId, String phone, String keyId) {
        // The admin is identified by phone, not userId, among undeleted type-2 keys on the lock.
        DmDoorLockKey adminDoorLockKey = this.getOne(new QueryWrapper<DmDoorLockKey>()
                .eq("is_deleted", 0)
                .eq("lock_id", lockId)
                .eq("visit_phone", phone)
                .eq("user_type", "2"));
        if (adminDoorLockKey == null) {
            throw new ApiException("您非管理员，无法进行转让！");
        }
        adminDoorLockKey.setUserType(1);
        int updateRet = this.baseMapper.updateById(adminDoorLockKey);
        // Exactly one row must be updated before the target is promoted.
        if (updateRet == 1) {
            // The target key must belong to the same lock and be undeleted; throwing here rolls
            // back the demotion already written.
            DmDoorLockKey doorLockKey = this.getOne(new QueryWrapper<DmDoorLockKey>().eq("is_deleted", 0).eq("id", keyId).eq("lock_id", lockId));
            if (doorLockKey == null) {
                throw new ApiException("转让成员已不存在！");
            }
            doorLockKey.setUserType(2);
            boolean update = this.updateById(doorLockKey);
            if (!update) {
                throw new ApiException("添加管理员身份失败，请稍后重试！");
            }
        } else {
            throw new ApiException("移除管理员身份失败，请稍后重试！");
        }
    }
    
    /**
     * 添加门锁密钥
     */
    public void addDoorLockKey(KeyAddDTO dto, String userId) {
        String phone = dto.getVisitPhone();
        String doorLockId = dto.getLockId();
        // changeUserType receives the room row for the lock. Later branches call dto.getUserType()
        // again after this call.
        if (dto.getUserType() == 1) {
            DmModeDormLouFloorRoom floorRoom = this.baseMapper.getByLockId(doorLockId);
            dto.changeUserType(floorRoom);
            // 成员列表不能所有重复的手机号
            List<DmDoorLockKey> lockKeyList = this.list(new QueryWrapper<DmDoorLockKey>()
                    .eq("is_deleted", 0)
                    .eq("visit_phone", phone)
                    .in("user_type", 1, 2, 3)
                    .eq("lock_id", doorLockId));
            if (lockKeyList != null && !lockKeyList.isEmpty()) {
                throw new ApiException("无法添加重复手机号码的普通成员或电子钥匙！");
            }
        }
        // For an ecard invite, a phone that already holds a type 1 or 2 key is rejected. Its other
        // keys are then run through the same validity filter, and any key still usable blocks the
        // invite.
        if (dto.getUserType() == 0 && StrUtil.equals("ecard", dto.getKeyType())) {
            // 被邀请手机号已是房间成员 不能再添加
            List<DmDoorLockKey> lockKeyList = this.list(new QueryWrapper<DmDoorLockKey>()
                    .eq("is_deleted", 0)
                    .eq("visit_phone", phone)
                    .eq("lock_id", doorLockId));
            if (lockKeyList.stream().anyMatch(dmDoorLockKey -> dmDoorLockKey.getUserType() == 1 || dmDoorLockKey.getUserType() == 2)) {
                throw new ApiException("被邀请的手机号码已经是房间成员，无法添加！");
            }
            
            // 查看此手机号是否拥有电子钥匙
            List<DmDoorLockKey> filterKeys = filterDoorLockKeys(lockKeyList, userId);
            if (!filterKeys.isEmpty()) {
                throw new ApiException("该号码已拥有电子钥匙！");
            }
        }
        // Card data must be unique among undeleted keys on the lock, whatever their user type.
        if (dto.getUserType() == 0 && StrUtil.equals("card", dto.getKeyType())) {
            List<DmDoorLockKey> doorLockKeys = this.list(new QueryWrapper<DmDoorLockKey>()
                    .eq("is_deleted", 0)
                    .eq("key_data", dto.getKeyData())
                    .eq("lock_id", dto.getLockId()));
            if (doorLockKeys != null && !doorLockKeys.isEmpty()) {
                throw new ApiException("该门禁卡已存在，无法重复添加！");
            }
        }
        
        // Empty start or end strings leave the bound null, and the filter treats a null bound as
        // open.
        DmDoorLockKey doorLockKey = new DmDoorLockKey();
        doorLockKey.setLockId(dto.getLockId());
        doorLockKey.setKeyType(dto.getKeyType());
        doorLockKey.setKeyData(dto.getKeyData());
        doorLockKey.setUserType(dto.getUserType());
        doorLockKey.setTimes(dto.getTimes());
        doorLockKey.setVisitPhone(dto.getVisitPhone());
        doorLockKey.setKeyName(dto.getKeyName());
        if (StrUtil.isNotEmpty(dto.getKeyStartTime())) {
            // DateUtil.parse detects the date format from the string itself.
            doorLockKey.setKeyStartTime(DateUtil.parse(dto.getKeyStartTime()));
        }
        if (StrUtil.isNotEmpty(dto.getKeyEndTime())) {
            doorLockKey.setKeyEndTime(DateUtil.parse(dto.getKeyEndTime()));
        }
        // Integer.valueOf throws NumberFormatException when userId is not numeric; the user name
        // is stored as an empty string.
        doorLockKey.setUserId(Integer.valueOf(userId));
        doorLockKey.setUserName("");
        baseMapper.insert(doorLockKey);
    }

}
