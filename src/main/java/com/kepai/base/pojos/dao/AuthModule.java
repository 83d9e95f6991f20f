/*
 * Maps auth_module, with fields matching snake_case columns under MyBatis-Plus's default
 * camel-case mapping; AuthModuleService gives its CRUD and paging through AuthModuleMapper.
 */
package com.kepai.base.pojos.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 一级菜单模块 (auth_module).
 */
@Data
@TableName("auth_module")
public class AuthModule {

    /**
     * Assigned by the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    private String name;

    private String path;

    private String icon;

    private Integer seq;

    private Integer isDeleted;

    private Date createTime;

    private Date updateTime;
}
