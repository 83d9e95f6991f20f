/*
 * Maintains card records keyed by card number and linked to a student code. updateYkt upserts one
 * record inside a transaction and can re-key it to a new card number. whenAuthChange refreshes the
 * update time of each student's newest live record. The device service is injected through the
 * constructor, and the device service and the device-user mapper are exposed to callers through
 * getters.
 */
package com.welsatec.app.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AsDeviceUserMapper;
import com.welsatec.app.mapper.DmUserYktMapper;
import com.welsatec.app.pojos.dao.DmUserYkt;
import com.kepai.base.service.SystemConfigService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DmUserYktService extends ServiceImpl<DmUserYktMapper, DmUserYkt> {
    final AsDeviceService asDeviceService;

    @Autowired
    DmModeDormLouService dmModeDormLouService;
    @Autowired
    SystemConfigService systemConfigService;

    @Autowired
    AsDeviceUserMapper asDeviceUserMapper;

    @Autowired
    DmModeHousemasterService dmModeHousemasterService;

    @Autowired
    AuthManageLouService authManageLouService;
    @Autowired
    AsDeviceTimeService asDeviceTimeService;

    public DmUserYktService(AsDeviceService asDeviceService)
    {
        this.asDeviceService = asDeviceService;
    }

    public AsDeviceService getAsDeviceService()
    {
        return asDeviceService;
    }

    public AsDeviceUserMapper getDeviceUserMapper() { return asDeviceUserMapper; }

    /**
     * The whole method rolls back on any exception, so a failed re-key also undoes the upsert.
     * Because the id is the card number, an existing row is updated and undeleted. When newCard is
     * non-empty, the mapper moves the row from cardNo to newCard after the save. The method
     * returns a fixed message.
     */
    @Transactional(rollbackFor = Exception.class)
    public String updateYkt(String userNo, String cardNo, String name, String newCard) {
        DmUserYkt dmUserYkt = new DmUserYkt();
        dmUserYkt.setId(cardNo);
        dmUserYkt.setIsDeleted(0);
        dmUserYkt.setStudentCode(userNo);
        dmUserYkt.setName(name);

        this.saveOrUpdate(dmUserYkt);

        if (StrUtil.isNotEmpty(newCard)) {
            baseMapper.updateId(cardNo, newCard);
        }

        return "操作成功";
    }

    /**
     * 刷新给定学号最新一卡通记录的更新时间
     * @param noList 学号列表
     */
    public void whenAuthChange(List<String> noList) {
        // An empty list returns before any query or batch update.
        if (noList.size() == 0) {return;}
        List<DmUserYkt> list = new ArrayList<>();
        for (String no : noList) {
            // Makes one query per student code and picks the newest live row by create_time
            // through a raw "limit 1" clause; students with no record are skipped.
            DmUserYkt one = this.getOne(new QueryWrapper<DmUserYkt>()
                    .eq("student_code", no)
                    .eq("is_deleted", 0)
                    .orderByDesc("create_time")
                    .last("limit 1")
            );
            if (ObjectUtil.isEmpty(one)) {
                continue;
            }
            // Only the update time is changed on the loaded entity, and all the collected rows are
            // written in one batch by id.
            one.setUpdateTime(DateUtil.date());
            list.add(one);
        }

        // 修改
        updateBatchById(list);
    }



}
