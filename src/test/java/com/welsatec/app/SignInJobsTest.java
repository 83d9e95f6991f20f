/*
 * Exercises each sign-in path through MockMvc: the headers a CAS gateway sets (cas_user,
 * cas_logout_url), the test sign-in, the app phone/name and account/password sign-ins, SMS codes
 * and the login log. Students and managers are inserted straight into the database, with snowflake
 * ids or nanoTime-derived numbers so rows don't clash across runs. Tokens come back from the
 * endpoints and are proven by calling /menu/moduleOne, where code 200 means the token works. The
 * SMS test reads the sent code back from a separate HTTP service on port 18081.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Sign-in: CAS (J01), the test sign-in (J02), the app sign-ins (J03), SMS (J06) and the login log (J09).
 */
@SpringBootTest
@AutoConfigureMockMvc
class SignInJobsTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /** A live student with this number, name and phone; gives his id. */
    private int student(String number, String name, String phone) {
        // Sex 1 and state 0 give a live student. The phone may be null, which the SMS test needs
        // so it can later see the phone being written.
        jdbc.update("INSERT INTO dm_mode_student (name, student_number, phone, sex, state) VALUES (?, ?, ?, 1, 0)", name, number, phone);
        // Takes the highest id as the new row's id, which holds only while no other insert runs
        // between the two statements.
        return jdbc.queryForObject("SELECT MAX(id) FROM dm_mode_student", Integer.class);
    }

    private JSONObject casLogin(String casUser, String from) throws Exception {
        // The CAS user travels in the cas_user header, as the gateway sets it. from picks the side
        // (manager, mobile, mobile-check), and the side decides the kind of token and user
        // returned.
        return Api.call(mvc, get("/login/auto").param("from", from).header("cas_user", casUser), null);
    }

    private JSONObject call(String path, String token, Object body) throws Exception {
        return Api.post(mvc, token, path, body);
    }

    private int moduleOneCode(String token) throws Exception {
        // Gives back the response code instead of failing, so a rejected token shows as a code
        // other than 200.
        return Api.get(mvc, token, "/menu/moduleOne").getInt("code");
    }

    @Test
    @DisplayName("J01 CAS: the gateway's headers sign a manager in (redirect and auto-login), a student from the mobile side; portal jumps and sign-out redirect")
    void casSignIn() throws Exception {
        // Calling / with a manager's CAS header redirects to the manager front end with the token
        // in the fragment. Everything after token= is that token.
        MockHttpServletResponse redirect = mvc.perform(get("/").header("cas_user", "admin")).andReturn().getResponse();
        assertThat(redirect.getRedirectedUrl()).startsWith("http://127.0.0.1:8080/html/manager/index.html#/login?token=");
        assertThat(moduleOneCode(StrUtil.subAfter(redirect.getRedirectedUrl(), "token=", false))).isEqualTo(200);

        assertThat(moduleOneCode(casLogin("admin", "manager").getJSONObject("data").getStr("token"))).isEqualTo(200);
        String number = "S" + IdUtil.getSnowflakeNextIdStr();
        student(number, "学生甲", null);
        // A student signing in from the mobile side gets user type 1. The /mobile redirect then
        // carries a token beginning with ey, as a JWT does, followed by &type=1.
        JSONObject mobile = casLogin(number, "mobile");
        assertThat(mobile.getJSONObject("data").getJSONObject("user").getInt("type")).isEqualTo(1);
        assertThat(mvc.perform(get("/mobile").header("cas_user", number)).andReturn().getResponse().getRedirectedUrl())
                .contains("/html/mobile/index.html#/?token=ey").endsWith("&type=1");

        // An unknown CAS user gives code 404, and a call with no cas_user header at all gives 110.
        assertThat(casLogin("nobody-" + number, "manager").getInt("code")).isEqualTo(404);
        assertThat(Api.get(mvc, null, "/login/auto").getInt("code")).isEqualTo(110);
        // Seeds the portal skip path only if it is absent. The skip redirect then appends the
        // signed-in student's number to that path.
        jdbc.update("INSERT INTO base_system_config (config_key, config_val) SELECT 'entrance_school_skip_path', 'https://portal.example.edu/sg?code=' "
                + "FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM base_system_config WHERE config_key = 'entrance_school_skip_path')");
        assertThat(mvc.perform(get("/campus/code/skip").header("cas_user", number)).andReturn().getResponse().getRedirectedUrl())
                .isEqualTo("https://portal.example.edu/sg?code=" + number);
        // The QR redirect needs no sign-in and always lands on the fixed search page of the ding
        // front end.
        assertThat(mvc.perform(get("/qr/code/redirect")).andReturn().getResponse().getRedirectedUrl())
                .isEqualTo("http://127.0.0.1:8080/html/ding/index.html#/new/search");
        // Sign-out redirects to the logout URL from the header, with this server's base URL,
        // URL-encoded, appended as the service value.
        assertThat(mvc.perform(get("/authentication/caslogout.jsp").header("cas_logout_url", "https://cas.example.edu/logout?service="))
                .andReturn().getResponse().getRedirectedUrl()).isEqualTo("https://cas.example.edu/logout?service=http%3A%2F%2F127.0.0.1%3A8080");
    }

    @Test
    @DisplayName("J02/J09 test sign-in: a manager with a role gets a working token and a login-log row; one without a role gets none")
    void testSignInAndLoginLog() throws Exception {
        // The admin account is seeded by schema.sql. Signing in writes a login-log row, so a
        // search for admin finds at least one row, and the first row belongs to admin.
        String token = SignIn.admin(mvc);
        assertThat(moduleOneCode(token)).isEqualTo(200);
        JSONObject log = Api.get(mvc, token, "/log/login", "keyword", "admin", "length", "5");
        assertThat(log.getLong("recordsTotal")).isGreaterThan(0);
        assertThat(log.getJSONArray("data").getJSONObject(0).getStr("managerId")).isEqualTo("admin");

        // A manager with no role: the test sign-in returns an empty token, and the CAS
        // mobile-check side returns a null token.
        String account = "norole" + IdUtil.getSnowflakeNextIdStr();
        jdbc.update("INSERT INTO auth_manager (account, nick_name) VALUES (?, '无角色')", account);
        assertThat(SignIn.manager(mvc, account)).isEmpty();
        assertThat(casLogin(account, "mobile-check").getJSONObject("data").getStr("token")).isNull();
    }

    @Test
    @DisplayName("J03 app sign-in: phone and name give a manager's or a student's token; account and password a mobile token; wrong ones are refused")
    void appSignIn() throws Exception {
        // 139 followed by the last eight digits of nanoTime, zero-padded. For example, a remainder
        // of 1234 gives 13900001234, so the phone is always eleven digits and unlikely to match an
        // earlier row.
        String phone = "139" + StrUtil.padPre(String.valueOf(System.nanoTime() % 100000000), 8, '0');
        int id = student("S" + IdUtil.getSnowflakeNextIdStr(), "学生乙", phone);
        String token = SignIn.app(mvc, phone, "学生乙");
        assertThat(Api.get(mvc, token, "/app/comm/out-text/list").getInt("code")).isEqualTo(200);
        // The phone matches but the name doesn't, so the sign-in is refused.
        assertThat(call("/app/login", "", JSONUtil.createObj().set("phone", phone).set("name", "别人")).getStr("msg")).isEqualTo("登陆失败");

        // The account is built from the new student's id, so the first register succeeds and the
        // second, with the same account, is refused.
        String account = "intl" + id;
        assertThat(call("/app/user/register", "", JSONUtil.createObj().set("account", account).set("password", "pw-1")).getStr("data")).isEqualTo("注册成功");
        assertThat(call("/app/user/register", "", JSONUtil.createObj().set("account", account).set("password", "pw-2")).getStr("msg")).isEqualTo("账号已存在");
        // The stored password must not contain the plain text. The info call below must not return
        // a password field at all.
        assertThat(jdbc.queryForObject("SELECT password FROM dm_mobile_user WHERE account = ?", String.class, account)).doesNotContain("pw-1");
        String mobile = SignIn.mobile(mvc, account, "pw-1");
        JSONObject info = Api.get(mvc, mobile, "/app/user/mobile/info");
        // An account created through register signs in as an international user.
        assertThat(info.getJSONObject("data").getStr("userType")).isEqualTo("international");
        assertThat(info.getJSONObject("data").getStr("password")).isNull();
        assertThat(call("/app/mobile/login", "", JSONUtil.createObj().set("account", account).set("password", "wrong")).getStr("msg")).isEqualTo("账号或密码错误");
    }

    @Test
    @DisplayName("J06 SMS: a code goes out through the SMS API, signs the phone in to the student; a wrong code, a resend or a bad phone are refused")
    void smsCode() throws Exception {
        int id = student("S" + IdUtil.getSnowflakeNextIdStr(), "学生丙", null);
        String number = jdbc.queryForObject("SELECT student_number FROM dm_mode_student WHERE id = ?", String.class, id);
        // A student without a phone signs in from the mobile side. That token is what requests and
        // confirms the SMS code.
        String token = casLogin(number, "mobile").getJSONObject("data").getStr("token");
        // 137 followed by the student id padded to eight digits. For example, id 42 gives
        // 13700000042.
        String phone = "137" + StrUtil.padPre(String.valueOf(id), 8, '0');

        assertThat(call("/app/index/sms", token, JSONUtil.createObj().set("phone", phone)).getInt("code")).isEqualTo(200);
        // Reads the sent code back over HTTP from port 18081 and strips the JSON quotes. It must
        // be six digits.
        String code = HttpUtil.get("http://127.0.0.1:18081/codes?phone=" + phone).replace("\"", "");
        assertThat(code).matches("\\d{6}");
        // A second send to the same phone is refused while the first code stands, and a five-digit
        // phone fails the format check.
        assertThat(call("/app/index/sms", token, JSONUtil.createObj().set("phone", phone)).getStr("msg")).isEqualTo("不可重复发送");
        assertThat(call("/app/index/sms", token, JSONUtil.createObj().set("phone", "12345")).getStr("msg")).isEqualTo("手机号格式有误");

        // Picks a six-digit code that is guaranteed to differ from the one sent.
        String wrong = code.equals("000000") ? "000001" : "000000";
        assertThat(call("/app/index/sms/login", token, JSONUtil.createObj().set("phone", phone).set("code", wrong)).getStr("msg")).isEqualTo("验证码不正确，请重新输入");
        // A wrong code leaves the student's phone unset, and only the right code writes it.
        assertThat(jdbc.queryForObject("SELECT phone FROM dm_mode_student WHERE id = ?", String.class, id)).isNull();
        assertThat(call("/app/index/sms/login", token, JSONUtil.createObj().set("phone", phone).set("code", code)).getInt("code")).isEqualTo(200);
        assertThat(jdbc.queryForObject("SELECT phone FROM dm_mode_student WHERE id = ?", String.class, id)).isEqualTo(phone);
    }
}
