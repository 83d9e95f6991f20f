/*
 * Maps the auth_manager table, with camelCase fields matching snake_case columns such as
 * is_deleted; AuthManagerService.getByUserId reads only rows whose isDeleted is 0.
 */
package com.kepai.base.pojos.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 管理员账号 (auth_manager).
 */
@Data
@TableName("auth_manager")
public class AuthManager {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String account;

    private String password;

    private String nickName;

    private String phone;

    private Integer isDeleted;

    private Date createTime;

    private Date updateTime;
}
