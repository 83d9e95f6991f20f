package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeUserMapper;
import com.welsatec.app.pojos.dao.DmModeUser;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户管理表 服务类
 * </p>
 *
 */
@Service
public class DmModeUserService extends ServiceImpl<DmModeUserMapper, DmModeUser> {

}
