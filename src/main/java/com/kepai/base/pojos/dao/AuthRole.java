/*
 * Maps auth_role through AuthRoleMapper; AuthRoleService gives its CRUD, and the id is assigned by
 * the database on insert, then written back to this field.
 */
package com.kepai.base.pojos.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 角色 (auth_role).
 */
@Data
@TableName("auth_role")
public class AuthRole {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String name;

    private String remark;

    private Integer isDeleted;

    private Date createTime;

    private Date updateTime;
}
