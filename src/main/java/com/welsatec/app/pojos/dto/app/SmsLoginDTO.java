package com.welsatec.app.pojos.dto.app;

import lombok.Data;

/**
 * 短信验证后绑定手机号
 */
@Data
public class SmsLoginDTO {

    /**
     * 手机号
     */
    private String phone;

    /**
     * 短信验证码
     */
    private String code;
}
