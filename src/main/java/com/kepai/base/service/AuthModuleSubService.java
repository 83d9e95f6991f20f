/*
 * Spring service giving MyBatis-Plus CRUD, list and paging methods over auth_modulesub rows
 * through AuthModulesubMapper.
 */
package com.kepai.base.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.kepai.base.mapper.AuthModulesubMapper;
import com.kepai.base.pojos.dao.AuthModulesub;

import org.springframework.stereotype.Service;

@Service
public class AuthModuleSubService extends ServiceImpl<AuthModulesubMapper, AuthModulesub> {
}
