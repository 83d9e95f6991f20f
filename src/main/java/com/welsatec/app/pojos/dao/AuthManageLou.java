package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 管理员管辖的楼栋 (auth_manage_lou)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("auth_manage_lou")
public class AuthManageLou extends BaseDAO {

    /** 管理员id */
    @TableField("manager_id")
    private Integer managerId;

    /** 楼栋id */
    @TableField("lou_id")
    private Integer louId;
}
