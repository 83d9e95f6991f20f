/*
 * Wraps the WeChat HTTP calls the mini program needs. app() builds the appid and secret parameters
 * that each request starts from. check() parses every JSON reply before any field is read. login
 * trades the wx.login code for an openid and looks up the bound student. The phone lookup first
 * fetches an access token and then posts the phone code with it.
 */
package com.welsatec.app.service.doorlock;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.WeChatLoginUserVo;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.TokenParse;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 门锁小程序的微信接口：登录（code换openid）、获取手机号、登录用户信息。
 * 微信接口地址、appid与secret是设置 wechat.*；errcode 非 0 的回答作为 ApiException 抛出。
 */
@Service
public class WeChatService {

    @Value("${wechat.base-url}")
    private String baseUrl;
    @Value("${wechat.app-id}")
    private String appId;
    @Value("${wechat.app-secret}")
    private String appSecret;

    @Autowired
    DmModeStudentService studentService;

    public DmModeStudentService getStudentService() {
        return studentService;
    }

    /**
     * 小程序登录：已绑定的学生得到token，未绑定的只得到openid（用于绑定申请）
     *
     * @param code 小程序wx.login得到的code
     */
    public WeChatLoginUserVo login(String code) {
        Map<String, Object> query = app();
        query.put("js_code", code);
        query.put("grant_type", "authorization_code");
        String openid = check(HttpUtil.get(baseUrl + "/sns/jscode2session", query)).getStr("openid");
        WeChatLoginUserVo userVo = studentService.getStudentInfoByWeChatInfo(openid, "");
        // With no bound student, only the openid is returned and no token is issued. The client
        // can then use that openid for a binding request.
        if (userVo == null) {
            userVo = new WeChatLoginUserVo();
            userVo.setOpenid(openid);
            return userVo;
        }
        // The token's subject is the student id and its environment tag is mini.
        userVo.setToken(new TokenParse(userVo.getId() + "", "mini").toToken());
        return userVo;
    }

    /**
     * 用小程序getPhoneNumber得到的code换取用户手机号
     */
    public String getWechatUserPhoneNumber(String code) {
        Map<String, Object> query = app();
        query.put("grant_type", "client_credential");
        String accessToken = check(HttpUtil.get(baseUrl + "/cgi-bin/token", query)).getStr("access_token");
        // The access token goes in the query string and the phone code in a JSON body, as the
        // getuserphonenumber endpoint expects.
        String body = HttpRequest.post(baseUrl + "/wxa/business/getuserphonenumber?access_token=" + accessToken)
                .body(JSONUtil.createObj().set("code", code).toString())
                .execute().body();
        // phone_info.phoneNumber is read only after check() has accepted the reply.
        return check(body).getJSONObject("phone_info").getStr("phoneNumber");
    }

    /**
     * 登录用户信息
     *
     * @param userId token中的学生id
     */
    public WeChatLoginUserVo userinfo(String userId) {
        return studentService.getStudentInfoByWeChatInfo("", userId);
    }

    private Map<String, Object> app() {
        Map<String, Object> query = new HashMap<>();
        query.put("appid", appId);
        query.put("secret", appSecret);
        return query;
    }

    private JSONObject check(String body) {
        JSONObject ret = JSONUtil.parseObj(body);
        // A missing errcode defaults to 0, so replies that omit the field pass. Any non-zero code
        // raises an ApiException carrying errmsg after the 微信： prefix.
        if (ret.getInt("errcode", 0) != 0) {
            throw new ApiException("微信：" + ret.getStr("errmsg"));
        }
        return ret;
    }
}
