/*
 * Collects the building ids bound to the manager whose id comes from the current request token.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AuthManageLouMapper;
import com.welsatec.app.pojos.dao.AuthManageLou;
import com.kepai.base.pojos.TokenParse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 管理员负责楼栋绑定关系表 服务实现类
 *
 */
@Service
public class AuthManageLouService extends ServiceImpl<AuthManageLouMapper, AuthManageLou> {
    public List<Integer> getLouId() {
        List<Integer> list  = new ArrayList<>(20);
        // Only lou_id is selected, so the other fields of each entity stay unset. A manager with
        // no bindings gets an empty list.
        List<AuthManageLou> louList = this.list(new QueryWrapper<AuthManageLou>().eq("manager_id", TokenParse.parse().getId()).select("lou_id"));
        louList.forEach(e->{
            list.add(e.getLouId());
        });
        return list;
    }
}
