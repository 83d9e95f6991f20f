/*
 * Unset width and height stay 120 by 40; lineCaptcha draws a new Hutool line captcha at that size
 * on each call.
 */
package com.kepai.base.pojos.dto;

import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.captcha.LineCaptcha;

import lombok.Data;

/**
 * Size of a requested captcha image.
 */
@Data
public class ImageCodeDTO {

    private int width = 120;

    private int height = 40;

    public LineCaptcha lineCaptcha() {
        return CaptchaUtil.createLineCaptcha(width, height);
    }
}
