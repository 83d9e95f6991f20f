package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 角色拥有的功能 (auth_role_action)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("auth_role_action")
public class AuthRoleAction extends BaseDAO {

    /** 角色id */
    @TableField("role_id")
    private Integer roleId;

    /** 功能id (auth_menu_action.id) */
    @TableField("action_id")
    private Integer actionId;

    /** 功能所属的二级模块id，查询时填入，不是表中的列 */
    @TableField(exist = false)
    private String modid;
}
