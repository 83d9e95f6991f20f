/*
 * MyBatis-Plus mapper for LogLogin. It also carries queries and updates on BaseSystemConfig rows,
 * which are bound by explicit parameters or a wrapper.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.LogLogin;
import com.kepai.base.pojos.dao.BaseSystemConfig;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 登录日志 Mapper 接口
 * </p>
 *
 */
public interface LogLoginMapper extends BaseMapper<LogLogin> {

    /**
     * The page is a raw Page and each row comes back as a column-name map. keyword is passed on
     * its own rather than through a wrapper.
     */
    List<Map<String,Object>> listLoginLog(Page page, @Param("keyword") String keyword);

    void updateConfig(@Param("isDeleted") Integer isDeleted,@Param("id") Integer id);

    Page<BaseSystemConfig> configList(Page<Object> objectPage, @Param(Constants.WRAPPER)QueryWrapper<BaseSystemConfig> queryWrapper);

    BaseSystemConfig getById(String id);

    void setVal(String val);
}
