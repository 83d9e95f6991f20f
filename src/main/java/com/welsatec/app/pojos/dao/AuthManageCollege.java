package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 管理员（辅导员）管辖的学院 (auth_manage_college)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("auth_manage_college")
public class AuthManageCollege extends BaseDAO {

    /** 管理员id */
    @TableField("manager_id")
    private Integer managerId;

    /** 学院id */
    @TableField("college_id")
    private Integer collegeId;
}
