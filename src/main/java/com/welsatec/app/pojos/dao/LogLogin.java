package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 登录日志 (log_login)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("log_login")
public class LogLogin extends BaseDAO {

    /** 登录的管理员id */
    @TableField("manager_id")
    private Integer managerId;
}
