package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AuthManageCollegeMapper;
import com.welsatec.app.pojos.dao.AuthManageCollege;

import org.springframework.stereotype.Service;

/**
 * 管理员负责学院 服务实现类
 *
 */
@Service
public class AuthManageCollegeService extends ServiceImpl<AuthManageCollegeMapper, AuthManageCollege> {

}
