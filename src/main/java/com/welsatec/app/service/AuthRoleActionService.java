package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AuthRoleActionMapper;
import com.welsatec.app.pojos.dao.AuthRoleAction;

import org.springframework.stereotype.Service;

/**
 * 角色与权限表 服务实现类
 *
 */
@Service
public class AuthRoleActionService extends ServiceImpl<AuthRoleActionMapper, AuthRoleAction> {

}
