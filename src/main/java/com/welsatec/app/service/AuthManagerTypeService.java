package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AuthManagerTypeMapper;
import com.welsatec.app.pojos.dao.AuthManagerType;

import org.springframework.stereotype.Service;

/**
 * 管理员类别 服务实现类
 *
 */
@Service
public class AuthManagerTypeService extends ServiceImpl<AuthManagerTypeMapper, AuthManagerType> {

}
