/*
 * Fills in missing user and building details on access records, and prunes device-user bindings.
 * dataSynchronization selects records that are not deleted, have no user name and were created
 * between a fixed start time and now. For each one it builds a device from the record's own lou
 * fields, lets setRecordExt copy the user's name, college, major and class onto it, and saves it.
 * setRecordExt can also load the device itself when given null. dataProcessing soft-deletes
 * bindings on two fixed devices for user numbers found neither in the mapper's student list nor
 * among DmModeHousemaster numbers.
 */
package com.welsatec.app.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AsDeviceMapper;
import com.welsatec.app.mapper.DmModeUserMapper;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.AsDevice;
import com.welsatec.app.pojos.dao.AsDeviceUser;
import com.welsatec.app.pojos.dao.AsRecord;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.vo.ModeUserInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AsDeviceService extends ServiceImpl<AsDeviceMapper, AsDevice> {

    @Autowired
    AsRecordService recordService;

    public AsRecordService getRecordService() {
        return recordService;
    }

    @Autowired
    AsDeviceTimeService asDeviceTimeService;

    @Autowired
    DmModeUserService dmModeUserService;

    public void dataSynchronization() {

        List<AsRecord> recordList = recordService.list(new QueryWrapper<AsRecord>()
                .eq("is_deleted", 0)
                .isNull("user_name")
                .between("create_time", DateUtil.parse("2023-05-18 00:00:00"), DateUtil.date()));

        for (AsRecord record : recordList) {

            // The device here is not loaded but built from the record's own lou id and name, so
            // setRecordExt writes those same values back and only the user fields change; a lou id
            // of "86" goes through parseInt and String.valueOf and comes back as "86".
            AsDevice device = new AsDevice();
            device.setLouId(NumberUtil.parseInt(record.getLouId()));
            device.setName(record.getLouName());
            this.setRecordExt(record, device);
            // Each record is saved on its own inside the loop, one write per record.
            recordService.saveOrUpdate(record);
        }
    }

    public void setRecordExt(AsRecord record, AsDevice asDevice) {
        // Callers may pass null to have the device loaded by the record's device id instead of
        // supplying it.
        if (asDevice == null) {
            asDevice = this.getById(record.getDeviceId());
        }
        DmModeUserMapper mapper = dmModeUserService.getBaseMapper();
        ModeUserInfo userInfoByNo = mapper.getUserInfoByNo(record.getUserNo());
        // When no user matches the number, the user fields stay as they were, but the lou fields
        // below are still overwritten from the device.
        if (userInfoByNo != null) {
            record.setUserName(userInfoByNo.getName());
            record.setCollegeId(userInfoByNo.getCollegeId());
            record.setCollegeName(userInfoByNo.getCollegeName());
            record.setMajorId(userInfoByNo.getMajorId());
            record.setMajorName(userInfoByNo.getMajorName());
            record.setClassName(userInfoByNo.getClassName());
        }
        record.setLouId(String.valueOf(asDevice.getLouId()));
        record.setLouName(asDevice.getName());
    }

    public void dataProcessing() {

        // The mapper query must define the vd and dms aliases used in these conditions; it returns
        // the user numbers allowed to keep their bindings.
        AsDeviceMapper mapper = getBaseMapper();
        // louId:86,floorNo:1
        List<String> studentNo = mapper
                .dataProcessing(new QueryWrapper<>()
                        .eq("vd.lou_id", "86")
                        .eq("floor_no", "1")
                        .eq("dms.is_deleted", 0));

        // With no numbers found the method stops before touching any binding, so an empty result
        // deletes nothing instead of every binding that is not a DmModeHousemaster's.
        if (CollUtil.isEmpty(studentNo)) {
            return;
        }

        // 宿管编号
        List<String> houseMaster = CollUtil.map(
                SpringUtil.getBean(DmModeHousemasterService.class)
                        .list(new LambdaQueryWrapper<DmModeHousemaster>()
                                .eq(NewBaseDAO::getIsDeleted, 0)),
                DmModeHousemaster::getNo,
                true
        );

        AsDeviceUserService bean = SpringUtil.getBean(AsDeviceUserService.class);
        // The and(...) groups the two device ids, so the query reads is_deleted = 0 AND (device_id
        // = '51' OR device_id = '52'); without the grouping the OR would sit beside the deleted
        // flag.
        List<AsDeviceUser> deviceUserList = bean.list(new LambdaQueryWrapper<AsDeviceUser>()
                .eq(AsDeviceUser::getIsDeleted, 0)
                .and(e -> e.eq(AsDeviceUser::getDeviceId, "51")
                        .or().eq(AsDeviceUser::getDeviceId, "52")
                ));

        for (AsDeviceUser asDeviceUser : deviceUserList) {
            // A binding is kept if its user number appears in either list; a number missing from
            // both gets isDeleted set to 1 and is written with updateById, one update per binding.
            if (!CollUtil.contains(studentNo, asDeviceUser.getUserNo()) && !CollUtil.contains(houseMaster, asDeviceUser.getUserNo())) {
                asDeviceUser.setIsDeleted(1);
                bean.updateById(asDeviceUser);
            }
        }
    }

    public AsDeviceTimeService getAsDeviceTimeService() {
        return asDeviceTimeService;
    }

}
