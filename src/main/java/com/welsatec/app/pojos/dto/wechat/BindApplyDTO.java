/*
 * Binds a WeChat bind request; when validated, openId and phone must be non-empty, while name and
 * number may be left out.
 */
package com.welsatec.app.pojos.dto.wechat;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * 微信绑定申请：小程序登录得到的openid与学生的手机号、姓名、学号
 */
@Data
public class BindApplyDTO {

    @NotEmpty(message = "openId不可为空")
    private String openId;

    @NotEmpty(message = "手机号不可为空")
    private String phone;

    private String studentName;

    private String studentNumber;
}
