/*
 * Spring service giving MyBatis-Plus CRUD, list and paging methods over auth_module rows.
 */
package com.kepai.base.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.kepai.base.mapper.AuthModuleMapper;
import com.kepai.base.pojos.dao.AuthModule;

import org.springframework.stereotype.Service;

@Service
public class AuthModuleService extends ServiceImpl<AuthModuleMapper, AuthModule> {
}
