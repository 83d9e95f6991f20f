package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门锁小程序的绑定/解绑申请记录 (dm_bind_apply_record)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_bind_apply_record")
public class DmBindApplyRecord extends BaseDAO {

    /** 申请类型：1 绑定，其他为解绑 */
    @TableField("`type`")
    private Integer type;

    /** 学号 */
    @TableField("student_number")
    private String studentNumber;

    /** 手机号 */
    @TableField("phone")
    private String phone;

    /** 微信openid */
    @TableField("openid")
    private String openid;

    /** 处理状态：1 通过 */
    @TableField("`status`")
    private Integer status;

    /** 失败原因 */
    @TableField("fail_reason")
    private String failReason;
}
