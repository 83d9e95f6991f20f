package com.welsatec.app;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import org.springframework.test.web.servlet.MockMvc;

/**
 * Signs in through the program's own sign-in endpoints, as its users do, and gives the token.
 */
public final class SignIn {

    private SignIn() {
    }

    /** J02: the test sign-in by account number; the token rides in the redirect (empty without a role). */
    public static String manager(MockMvc mvc, String account) throws Exception {
        // Takes the text between "token=" and the next "&", so the redirect must carry another
        // parameter after the token. A manager without a role gets "token=" with nothing before
        // the "&", which gives an empty string.
        String url = mvc.perform(get("/check/test").param("no", account)).andReturn().getResponse().getRedirectedUrl();
        return StrUtil.subBetween(url, "token=", "&");
    }

    /** The first manager account, seeded by schema.sql. */
    public static String admin(MockMvc mvc) throws Exception {
        // Tests that need full rights sign in as this account.
        return manager(mvc, "admin");
    }

    /** J03: app sign-in by phone and name (a manager gives an app-manager token, a student an app-student one). */
    public static String app(MockMvc mvc, String phone, String name) throws Exception {
        return data(mvc, "/app/login", JSONUtil.createObj().set("phone", phone).set("name", name));
    }

    /** J03: mobile account sign-in by account and password (a mobile-&lt;type&gt; token). */
    public static String mobile(MockMvc mvc, String account, String password) throws Exception {
        return data(mvc, "/app/mobile/login", JSONUtil.createObj().set("account", account).set("password", password));
    }

    private static String data(MockMvc mvc, String path, Object body) throws Exception {
        // No token is sent, since these sign-ins are what hand one out. The token is the "data"
        // field of the JSON answer.
        return Api.post(mvc, null, path, body).getStr("data");
    }
}
