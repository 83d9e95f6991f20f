package com.kepai.base.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.kepai.base.mapper.AuthManagerMapper;
import com.kepai.base.pojos.dao.AuthManager;

import org.springframework.stereotype.Service;

@Service
public class AuthManagerService extends ServiceImpl<AuthManagerMapper, AuthManager> {

    /** The manager account with this id that is not deleted, else null. */
    public AuthManager getByUserId(String userId) {
        // Only rows with is_deleted 0 count. "limit 1" keeps getOne from failing if more than one
        // row matched.
        return getOne(new QueryWrapper<AuthManager>().eq("is_deleted", 0).eq("id", userId).last("limit 1"));
    }
}
