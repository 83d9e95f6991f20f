package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 管理员与角色的关系 (auth_manager_role)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("auth_manager_role")
public class AuthManagerRole extends BaseDAO {

    /** 管理员id */
    @TableField("manager_id")
    private Integer managerId;

    /** 角色id */
    @TableField("role_id")
    private Integer roleId;
}
