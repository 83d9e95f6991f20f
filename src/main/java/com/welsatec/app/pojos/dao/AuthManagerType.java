package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 管理员的身份类型 (auth_manager_type)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("auth_manager_type")
public class AuthManagerType extends BaseDAO {

    /** 管理员id */
    @TableField("manager_id")
    private Integer managerId;

    /** 身份类型 */
    @TableField("`type`")
    private String type;
}
