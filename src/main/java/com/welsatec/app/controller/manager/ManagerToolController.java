/*
 * Issues an image captcha without requiring a token. The captcha is built from the request DTO
 * with a four-digit code, and the image is returned as base64 together with a random key. The code
 * is stored in TimedCacheService under that key so a later request can compare against it.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.captcha.LineCaptcha;
import cn.hutool.captcha.generator.RandomGenerator;
import cn.hutool.core.util.IdUtil;

import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.ImageCodeDTO;
import com.kepai.base.pojos.vo.PicVerifyVo;
import com.kepai.base.service.TimedCacheService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager/tool")
public class ManagerToolController {

    @Autowired
    TimedCacheService timedCacheService;

    @TokenIgnore
    @GetMapping("/code/image")
    public ApiResp<PicVerifyVo> picVerifyV2(ImageCodeDTO dto) {
        LineCaptcha lineCaptcha = dto.lineCaptcha();
        // Replaces the code generator so the code is 4 characters, each a digit 0 to 9.
        lineCaptcha.setGenerator(new RandomGenerator("0123456789", 4));
        PicVerifyVo vo = new PicVerifyVo();
        vo.setBase64(lineCaptcha.getImageBase64Data());
        // simpleUUID gives a 32-character hex string without hyphens, used as the cache key.
        vo.setKey(IdUtil.simpleUUID());
        // The client must send this key back with the typed code. Only the code is cached, never
        // the image.
        timedCacheService.setImageCode(vo.getKey(), lineCaptcha.getCode());
        return ApiResp.respOK(vo);
    }

}
