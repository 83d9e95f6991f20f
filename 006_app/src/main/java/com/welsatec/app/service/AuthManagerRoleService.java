/*
 * Pages through managers that are not deleted, newest first, optionally narrowed to one role and
 * by a keyword on nick name, account and phone. The rows come from the manager mapper's list
 * query. Each row on the returned page then gets its role ids and lou ids from two more queries on
 * this service's own mapper. Every wrapper column carries the "am" alias, so the manager mapper's
 * SQL has to provide that alias.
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

@Service
public class AuthManagerRoleService extends ServiceImpl<AuthManagerRoleMapper, AuthManagerRole> {
    public ManagerMapper getManagerMapper() {
        return managerMapper;
    }

    @Autowired
    ManagerMapper managerMapper;

    public Page<ManagerListVo> managerList(ManagerListDTO dto) {

        QueryWrapper<AuthManager> wrapper = new QueryWrapper<>();
        wrapper.eq("am.is_deleted", 0);
        // The role condition is only added when the DTO's role id is non-empty; otherwise managers
        // of every role are returned.
        wrapper.eq(StrUtil.isNotEmpty(dto.getRoleId()),"am.role_id", dto.getRoleId());
        wrapper.groupBy("am.id");
        wrapper.orderByDesc("am.create_time");
        dto.likeColumns(wrapper, "am.nick_name", "am.account", "am.phone");

        Page<ManagerListVo> list = managerMapper.list(dto.pageObj(), wrapper);
        List<ManagerListVo> records = list.getRecords();
        // Only the records on the current page are filled in, with two queries per record, so the
        // cost grows with the page size.
        for (ManagerListVo record : records) {
            record.setRoleIds(
                    this.getBaseMapper().list(record.getId())
            );
            record.setLouIds(
                    this.getBaseMapper().louIds(record.getId())
            );
        }

        return list;
    }
}
