/*
 * Login answer: the signed token plus the user's fields as a map.
 */
package com.kepai.base.pojos.vo;

import java.util.Map;

import lombok.Data;

@Data
public class LoginVo {

    private String token;

    private Map<String, Object> user;
}
