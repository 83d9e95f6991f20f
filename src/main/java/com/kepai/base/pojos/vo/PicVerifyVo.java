/*
 * Captcha answer: the image as base64 and the key naming it.
 */
package com.kepai.base.pojos.vo;

import lombok.Data;

@Data
public class PicVerifyVo {

    private String base64;

    private String key;
}
