package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * App login by phone and name.
 */
@Data
public class AppLoginDTO {

    /**
     * 手机号
     */
    private String phone;

    /**
     * 姓名
     */
    private String name;
}
