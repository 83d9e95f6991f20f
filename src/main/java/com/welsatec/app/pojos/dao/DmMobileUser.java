package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 移动端用户 (dm_mobile_user)：留学生、辅导员、门卫的移动端账号。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mobile_user")
public class DmMobileUser extends NewBaseDAO {

    /** 账号 */
    @TableField("account")
    private String account;

    /** 密码（加盐散列） */
    @TableField("password")
    private String password;

    /** 姓名 */
    @TableField("user_name")
    private String userName;

    /** 用户类型：international 留学生，counselor 辅导员，doorman 门卫 */
    @TableField("user_type")
    private String userType;

    /** 对应的学生id或管理员id */
    @TableField("user_type_id")
    private String userTypeId;

    /** 负责的辅导员（管理员）id */
    @TableField("manager_id")
    private String managerId;

    /** 审核状态：wait 待审核，success 通过，refuse 拒绝 */
    @TableField("`status`")
    private String status;

    /** 拒绝原因 */
    @TableField("refuse_reason")
    private String refuseReason;
}
