package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.kepai.base.pojos.dao.AuthManager;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 管理员账号 (auth_manager)：与 com.kepai.base.pojos.dao.AuthManager 同一张表，
 * 在它的列之外加上本项目用到的列。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("auth_manager")
public class Manager extends AuthManager {

    /** 是否超级管理员：1 是 */
    @TableField("is_super")
    private Integer isSuper;
}
