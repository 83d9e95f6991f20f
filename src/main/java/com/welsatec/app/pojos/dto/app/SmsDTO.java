package com.welsatec.app.pojos.dto.app;

import lombok.Data;

/**
 * 发送短信验证码
 */
@Data
public class SmsDTO {

    /**
     * 手机号
     */
    private String phone;
}
