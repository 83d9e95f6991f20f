/*
 * Rebuilds which devices each resident of a dorm building is bound to. syncAllStudent loads the
 * devices and buildings that are not deleted once, matches devices to a building by lou id, and
 * calls syncData for every user number the dorm mapper returns for that building. syncData
 * compares the user's current bindings with the wanted device ids. It creates bindings for missing
 * devices, soft-deletes bindings for devices no longer wanted, and writes all changes in one
 * batch.
 */
package com.welsatec.app.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AsDeviceUserMapper;
import com.welsatec.app.mapper.DmModeDormLouMapper;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.AsDevice;
import com.welsatec.app.pojos.dao.AsDeviceUser;
import com.welsatec.app.pojos.dao.DmModeDormLou;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AsDeviceUserService extends ServiceImpl<AsDeviceUserMapper, AsDeviceUser> {

    @Autowired
    AsDeviceService asDeviceService;

    /**
     * Compares the device's lou id as text with the given id, so lou id 86 matches "86" and a null
     * lou id turns into "null"; when no list is passed, the devices that are not deleted are
     * loaded here.
     */
    private List<AsDevice> getDeviceByLouId(String louId, List<AsDevice> asDeviceList) {
        if (asDeviceList == null) {
            asDeviceList = asDeviceService.list(new QueryWrapper<AsDevice>().eq("is_deleted", 0));
        }

        return (List<AsDevice>) CollUtil.filterNew(asDeviceList, (item) -> (item.getLouId() + "").equals(louId));
    }

    public void syncAllStudent() {
        List<AsDevice> asDeviceList = asDeviceService.list(new QueryWrapper<AsDevice>().eq("is_deleted", 0));
        DmModeDormLouService dmModeDormLouService = SpringUtil.getBean(DmModeDormLouService.class);
        List<DmModeDormLou> lou = dmModeDormLouService.list(new QueryWrapper<DmModeDormLou>().eq("is_deleted", 0));
        for (DmModeDormLou dmModeDormLou : lou) {
            // A building with no matching device yields an empty id list, which syncData returns
            // on at once.
            List<String> deviceIds = getDeviceByLouId(dmModeDormLou.getId() + "", asDeviceList)
                    .stream().map(NewBaseDAO::getId).collect(Collectors.toList());
            DmModeDormLouMapper baseMapper = dmModeDormLouService.getBaseMapper();
            List<String> dormList = baseMapper.getByLouId(dmModeDormLou.getId() + "");
            // Each entry from getByLouId is used as the user number, and sznTime is always 0 on
            // this path.
            dormList.forEach(it -> syncData(deviceIds, it, 0));
        }
    }

    private void syncData(List<String> deviceIds, String userNo, int sznTime) {
        if (CollUtil.isEmpty(deviceIds)) {
            return;
        }
        // New bindings and old ones being soft-deleted go into the same list, so one batch call
        // writes both.
        List<AsDeviceUser> changeList = new ArrayList<>();
        // 获取原有配置
        List<AsDeviceUser> oldDeviceUsers = this.list(new QueryWrapper<AsDeviceUser>().eq("user_no", userNo).eq("is_deleted", 0));
        // Equal counts with every existing binding's device in deviceIds are taken to mean
        // nothing to change.
        if (oldDeviceUsers.size() == deviceIds.size()
                && oldDeviceUsers.stream().allMatch(item -> deviceIds.contains(item.getDeviceId()))) {
            return;
        }
        // For example, wanted ["51","52"] with existing bindings on "52" and "60": the counts
        // match but "60" is not wanted, so the early return is skipped; "52" is kept, "51" is
        // created, and "60" stays in the old list to be soft-deleted below.
        for (String deviceId : deviceIds) {
            AsDeviceUser deviceUser = CollUtil.findOne(oldDeviceUsers, (item) -> Objects.equals(item.getDeviceId(), deviceId));
            if (deviceUser != null) {
                // CollUtil.filter edits oldDeviceUsers in place, and dropping the matched binding
                // from it is what keeps that binding out of the delete loop below.
                CollUtil.filter(oldDeviceUsers, (item) -> !Objects.equals(item.getDeviceId(), deviceId));

            } else {
                deviceUser = new AsDeviceUser();
                // The id joins device id and user number, e.g. device "51" and user "u1" give
                // "51_u1", so a given pair always gets the same id.
                deviceUser.setId(String.format("%s_%s", deviceId, userNo));
                deviceUser.setCreateTime(DateUtil.date());
                deviceUser.setUpdateTime(DateUtil.date());
                deviceUser.setIsDeleted(0);
                deviceUser.setDeviceId(deviceId);
                deviceUser.setUserNo(userNo);
                deviceUser.setSznTime(sznTime);
                changeList.add(deviceUser);
            }
        }
        // Whatever is left in the old list is bound to a device that is no longer wanted; it is
        // marked deleted with a fresh update time.
        for (AsDeviceUser oldDeviceUser : oldDeviceUsers) {
            oldDeviceUser.setIsDeleted(1);
            oldDeviceUser.setUpdateTime(DateUtil.date());
            changeList.add(oldDeviceUser);
        }
        // Skips the batch call when there is neither a new nor a removed binding.
        if (changeList.isEmpty()) {
            return;
        }
        this.getBaseMapper().saveOrUpdateBatch(changeList);
    }


}
