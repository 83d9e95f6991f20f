/*
 * MyBatis-Plus mapper for Manager, with one paged list query returning ManagerListVo rows.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.Manager;
import com.welsatec.app.pojos.vo.ops.ManagerListVo;
import com.kepai.base.pojos.dao.AuthManager;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 宿管人员 Mapper 接口
 * </p>
 *
 */
public interface ManagerMapper extends BaseMapper<Manager> {

    /**
     * The wrapper is typed on AuthManager rather than Manager, and the page argument on Object
     * rows.
     */
    Page<ManagerListVo> list(Page<Object> page, @Param(Constants.WRAPPER) QueryWrapper<AuthManager> query);
}
