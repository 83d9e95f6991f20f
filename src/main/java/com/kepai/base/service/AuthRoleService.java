/*
 * Spring service giving MyBatis-Plus CRUD, list and paging methods over auth_role rows.
 */
package com.kepai.base.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.kepai.base.mapper.AuthRoleMapper;
import com.kepai.base.pojos.dao.AuthRole;

import org.springframework.stereotype.Service;

@Service
public class AuthRoleService extends ServiceImpl<AuthRoleMapper, AuthRole> {
}
