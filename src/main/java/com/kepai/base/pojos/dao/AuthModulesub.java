/*
 * Maps auth_modulesub, with moduleId stored as module_id under MyBatis-Plus's default camel-case
 * mapping; AuthModuleSubService gives its CRUD through AuthModulesubMapper.
 */
package com.kepai.base.pojos.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 二级菜单模块 (auth_modulesub).
 */
@Data
@TableName("auth_modulesub")
public class AuthModulesub {

    /**
     * Database-assigned on insert and written back into this field.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer moduleId;

    private String name;

    private String path;

    private String icon;

    private Integer type;

    private Integer seq;

    private Integer isDeleted;

    private Date createTime;

    private Date updateTime;
}
