package com.welsatec.app.pojos.vo;

import lombok.Data;

import java.util.Date;

/**
 * 移动端用户列表（不带密码）；审核列表另带所绑定学生的信息
 */
@Data
public class DmMobileUserVo {
    /**
     * Mobile user id. This class has no password field, so the list cannot carry one.
     */
    private String id;
    /** 账号 */
    private String account;
    /** 用户类型 */
    private String userType;
    /** 绑定的用户id（学生id） */
    private String userTypeId;
    /** 用户姓名 */
    private String userName;
    /** 所属辅导员id */
    private String managerId;
    /** 审核状态 wait / success / refuse */
    private String status;
    /**
     * Fields below come from the bound student (userTypeId), not from the mobile account itself.
     */
    private Date createTime;

    /** 学号 */
    private String studentNumber;
    /** 性别 */
    private Integer sex;
    /** 学院名称 */
    private String collegeName;
    /** 专业名称 */
    private String specialtyName;
    /** 电话 */
    private String phone;
    /** 国籍 */
    private String nationality;
    /** 护照号 */
    private String passportNumber;
}
