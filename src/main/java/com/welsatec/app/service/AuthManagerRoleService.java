/*
 * Pages through managers that are not deleted, with optional role and ar filters, and can attach
 * each manager's role ids and building ids. managerList builds the wrapper with fixed conditions
 * first. The DTO then adds keyword matching, managerMapper runs the paged query, and the page's
 * records are enriched in place.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AuthManagerRoleMapper;
import com.welsatec.app.mapper.ManagerMapper;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.pojos.dto.ops.ManagerListDTO;
import com.welsatec.app.pojos.vo.ops.ManagerListVo;
import com.kepai.base.pojos.dao.AuthManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 管理员和角色关系表 服务实现类
 *
 */
@Service
public class AuthManagerRoleService extends ServiceImpl<AuthManagerRoleMapper, AuthManagerRole> {
    @Autowired
    ManagerMapper managerMapper;

    public ManagerMapper getManagerMapper() {
        return managerMapper;
    }

    public Page<ManagerListVo> managerList(ManagerListDTO dto) {
        // The role and ar.id conditions apply only when the DTO value is non-empty. Grouping by
        // am.id collapses join rows, so each manager appears once. The newest managers come first.
        QueryWrapper<AuthManager> wrapper = new QueryWrapper<AuthManager>()
                .eq("am.is_deleted", 0)
                .eq(StrUtil.isNotEmpty(dto.getRoleId()), "amr.role_id", dto.getRoleId())
                .eq(StrUtil.isNotEmpty(dto.getArId()), "ar.id", dto.getArId())
                .groupBy("am.id")
                .orderByDesc("am.create_time");
        // Keyword search covers nick name, account and phone, on top of the fixed conditions.
        dto.likeColumns(wrapper,new String[]{"am.nick_name","am.account","am.phone"});
        Page<ManagerListVo> list = managerMapper.list(dto.pageObj(),wrapper);
        // Enrichment adds two queries for each record on the current page only, not for the whole
        // result set.
        if (dto.getNeedLouInfo()){
            List<ManagerListVo> records = list.getRecords();
            for (ManagerListVo record : records) {
                record.setRoleIds(this.getBaseMapper().list(record.getId()));
                record.setLouIds(this.getBaseMapper().louIds(record.getId()));
            }
        }
        return list;
    }

}
