package com.welsatec.app.pojos.vo;

import lombok.Data;

/**
 * 微信小程序登录用户信息（由学生信息复制而来，门锁钥匙按手机号匹配）
 */
@Data
public class WeChatLoginUserVo {
    /** 学生id */
    private Integer id;
    /** 姓名 */
    private String name;
    /** 手机号 */
    private String phone;
    /** 学号 */
    private String studentNumber;
    /** 微信openid */
    private String openid;
    /** 登录token（微信登录时返回） */
    private String token;
}
