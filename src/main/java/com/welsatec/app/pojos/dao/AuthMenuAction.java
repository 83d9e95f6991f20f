package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 二级模块中的功能按钮 (auth_menu_action)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("auth_menu_action")
public class AuthMenuAction extends BaseDAO {

    /** 所属二级模块id (auth_modulesub.id) */
    @TableField("mode_id")
    private String modeId;

    /** 功能名称 */
    @TableField("`name`")
    private String name;

    /** 功能标识 */
    @TableField("action")
    private String action;
}
