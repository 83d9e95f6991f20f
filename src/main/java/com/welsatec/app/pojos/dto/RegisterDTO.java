package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Self-registration of an international student's mobile account. The password is hashed as it
 * arrives, so both fields are required.
 */
@Data
public class RegisterDTO {

    /**
     * NotBlank also refuses whitespace-only values, which NotEmpty would let through.
     */
    @NotBlank(message = "请输入账号")
    private String account;

    @NotBlank(message = "请输入密码")
    private String password;
}
