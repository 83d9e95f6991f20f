/*
 * Looks up users by a single column value.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeUserMapper;
import com.welsatec.app.pojos.dao.DmModeUser;

import org.springframework.stereotype.Service;

@Service
public class DmModeUserService extends ServiceImpl<DmModeUserMapper, DmModeUser> {

    /**
     * The column name goes into the query as given. The call returns the first matching user or
     * null, and the value need not be a mobile number.
     */
    public DmModeUser getOneByColumn(String column, String mobile) {
        return getOne(new QueryWrapper<DmModeUser>().eq(column,mobile).last("limit 1"));
    }
}
