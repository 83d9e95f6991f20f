/*
 * WeChat-facing endpoints, each delegating to the WeChat service. Without a token, a client code
 * can be exchanged for a phone number or a login result. Token holders can fetch their user info
 * and ask whether lock room setup is needed.
 */
package com.welsatec.app.controller.lock;

import com.welsatec.app.pojos.vo.WeChatLoginUserVo;
import com.welsatec.app.service.doorlock.WeChatService;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 微信接口
 *
 */
@RestController
@RequestMapping("/door/lock/wechat/base")
public class DoorLockWeChatController {

    @Autowired
    WeChatService weChatService;

    /**
     * 获取登录手机号
     *
     * @param code 微信端获取到的code
     * @return 登录的手机号码
     */
    @GetMapping("/phone")
    @TokenIgnore
    public ApiResp<String> phone(@RequestParam("code") String code) {
        // TokenIgnore lets this be called with only the WeChat code; the code is passed through
        // unchanged.
        return ApiResp.respOK(weChatService.getWechatUserPhoneNumber(code));
    }

    /**
     * 根据token查询登陆用户信息
     */
    @RequestMapping("/userinfo")
    public ApiResp<WeChatLoginUserVo> userinfo() {
        // The mapping names no HTTP method, so any method is accepted; the user is looked up by
        // the token's id.
        TokenParse token = TokenParse.parse();
        return ApiResp.respOK(weChatService.userinfo(token.getId()));
    }

    /**
     * 是否需要门锁初始房间检测
     */
    @GetMapping("/init")
    public ApiResp<Boolean> lockInit() {
        TokenParse token = TokenParse.parse();
        // The answer is the housemaster check on the caller's token, reached through the student
        // service that the WeChat service exposes.
        return ApiResp.respOK(weChatService.getStudentService().isHousemaster(token));
    }

    @GetMapping("/login")
    @TokenIgnore
    public ApiResp<WeChatLoginUserVo> weChatUserInfo(@RequestParam("code") String code) {
        // Login also skips the token check, since its caller holds only the WeChat code.
        return ApiResp.respOK(weChatService.login(code));
    }

}
