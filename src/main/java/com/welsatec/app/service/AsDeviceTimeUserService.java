/*
 * Assigns one time id to each given user number, reviving or creating a single AsDeviceTimeUser
 * row per user.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AsDeviceTimeUserMapper;
import com.welsatec.app.pojos.dao.AsDeviceTimeUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AsDeviceTimeUserService extends ServiceImpl<AsDeviceTimeUserMapper, AsDeviceTimeUser> {

    @Autowired
    DmUserYktService dmUserYktService;


    public void deviceTimeUserEdit(List<String> studentId, String timeId) {
        // An empty list returns at once without any query; the list itself must not be null.
        if (studentId.isEmpty()) {
            return;
        }
        for (String s : studentId) {
            // Looks up any row for the user number, deleted or not, and takes the first one with
            // limit 1, so a user with several rows has only one of them updated.
            AsDeviceTimeUser one = this.getOne(new QueryWrapper<AsDeviceTimeUser>()
                    .eq("user_no", s)
                    .last("limit 1"));
            if (ObjectUtil.isEmpty(one)) {
                one = new AsDeviceTimeUser();
                one.setUserNo(s);
            }
            // Resetting the deleted flag revives a soft-deleted row, and the new time id replaces
            // whatever time the user had before.
            one.setIsDeleted(0);
            one.setTimeId(timeId);
            this.saveOrUpdate(one);
        }
    }
}
