package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * Mobile account login by account and password.
 */
@Data
public class MobileLoginDTO {

    /**
     * 账号
     */
    private String account;

    /**
     * 密码
     */
    private String password;
}
