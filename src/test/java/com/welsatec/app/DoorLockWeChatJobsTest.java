/*
 * Drives the door-lock WeChat endpoints through MockMvc against the real database, then reads rows
 * back with JdbcTemplate to check what each request wrote. Each test keys its own student or
 * housemaster rows on a phone number from DoorLockTestData.phone(). The sign-in tests log in with
 * a code, bind the returned openid to a student, log in again to get a token, and use that token
 * on the authenticated endpoints. The binding-application test seeds dm_bind_apply_record rows,
 * handles them as admin, then lists, reads and soft-deletes them.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/** J83 mini-program sign-in and J90 binding applications; needs stubs/WeChatStub.java running. */
@SpringBootTest
@AutoConfigureMockMvc
class DoorLockWeChatJobsTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Rebuilt before every test, so each test's helper is bound to this context's MockMvc and
     * JdbcTemplate.
     */
    DoorLockTestData data;

    @BeforeEach
    void setUp() {
        data = new DoorLockTestData(mvc, jdbc);
    }

    /**
     * Reads the student row straight from the table, so assertions see the openid and phone
     * columns the endpoints stored, not what they returned.
     */
    Map<String, Object> student(int id) {
        return jdbc.queryForMap("SELECT * FROM dm_mode_student WHERE id = ?", id);
    }

    @Test
    @DisplayName("J83 mini-program: login gives the openid, the binding a token, then phone, user info and init")
    void signIn() throws Exception {
        String phone = DoorLockTestData.phone();
        int id = data.insert("dm_mode_student", "name", "林小门", "phone", phone, "student_number", "S" + phone);
        // The login code is "c" plus the phone. The expected openid is that code behind the prefix
        // "stub-openid-", which ties the openid to this test's phone.
        JSONObject first = data.call(get("/door/lock/wechat/base/login").param("code", "c" + phone), null).getJSONObject("data");
        assertThat(first.getStr("openid")).isEqualTo("stub-openid-c" + phone);
        // Before binding, no student row carries this openid, and login gives the openid with a
        // null token.
        assertThat(first.getStr("token")).isNull();

        // Binding sends the openid, the phone and the name. Its data field is kept as the token
        // for userinfo, and the database check shows the openid landed on the inserted row.
        String token = data.call(post("/door/lock/wechat/business/bind/apply"), null,
                JSONUtil.createObj().set("openId", first.getStr("openid")).set("phone", phone).set("studentName", "林小门")).getStr("data");
        assertThat(student(id).get("openid")).isEqualTo("stub-openid-c" + phone);

        // A second login with the same code now finds the bound row: it returns that row's id and
        // a non-empty token.
        JSONObject again = data.call(get("/door/lock/wechat/base/login").param("code", "c" + phone), null).getJSONObject("data");
        assertThat(again.getInt("id")).isEqualTo(id);
        assertThat(again.getStr("token")).isNotEmpty();
        // The phone lookup takes a separate code, "p" plus the phone, and answers with the phone
        // itself.
        assertThat(data.call(get("/door/lock/wechat/base/phone").param("code", "p" + phone), null).getStr("data")).isEqualTo(phone);
        JSONObject info = data.call(get("/door/lock/wechat/base/userinfo"), token).getJSONObject("data");
        assertThat(info.getStr("name")).isEqualTo("林小门");
        assertThat(info.getStr("phone")).isEqualTo(phone);
        // init answers false for a student; the housemaster case in signInRules answers true.
        assertThat(data.call(get("/door/lock/wechat/base/init"), again.getStr("token")).getBool("data")).isFalse();
    }

    @Test
    @DisplayName("J83 rules: a housemaster's init check, a new user on binding, a bound WeChat, a bad phone code, no token")
    void signInRules() throws Exception {
        String phone = DoorLockTestData.phone();
        // Only a housemaster row exists for this phone. Signing in through data.signIn still
        // leaves a student row carrying the housemaster's name, as the query below shows, and init
        // then answers true.
        data.insert("dm_mode_housemaster", "name", "宿管甲", "phone", phone);
        String token = data.signIn(phone, "宿管甲");
        assertThat(data.call(get("/door/lock/wechat/base/init"), token).getBool("data")).isTrue();
        Map<String, Object> made = jdbc.queryForMap("SELECT * FROM dm_mode_student WHERE phone = ?", phone);
        assertThat(made.get("name")).isEqualTo("宿管甲");

        // This is the openid this phone's sign-in bound. Binding it again with a different phone
        // is refused with the already-bound message.
        JSONObject bound = data.call(post("/door/lock/wechat/business/bind/apply"), null,
                JSONUtil.createObj().set("openId", "stub-openid-c" + phone).set("phone", DoorLockTestData.phone()));
        assertThat(bound.getStr("msg")).isEqualTo("该微信已绑定账号");
        // A code of "nodigits" fails the phone lookup, and the error text comes back in msg after
        // a prefix.
        JSONObject badCode = data.call(get("/door/lock/wechat/base/phone").param("code", "nodigits"), null);
        assertThat(badCode.getStr("msg")).isEqualTo("微信：invalid code");
        // Without a token, userinfo answers with code 102 in the JSON body, so the test reads that
        // field.
        assertThat(data.call(get("/door/lock/wechat/base/userinfo"), null).getInt("code")).isEqualTo(102);
    }

    @Test
    @DisplayName("J90 binding applications: handle (bind, unbind, refuse), list, detail, delete")
    void bindApplications() throws Exception {
        // Admin token for the manager endpoints below.
        String admin = SignIn.admin(mvc);
        String oldPhone = DoorLockTestData.phone();
        String newPhone = DoorLockTestData.phone();
        int bindStudent = data.insert("dm_mode_student", "name", "申请甲", "phone", oldPhone, "student_number", "N" + oldPhone);
        int unbindStudent = data.insert("dm_mode_student", "name", "申请乙", "phone", newPhone, "student_number", "N" + newPhone, "openid", "o-" + newPhone);
        // Three pending (status 0) records are inserted. bind is type 1 for bindStudent, asking
        // for newPhone and openid "o-"+oldPhone. unbind is type 2 for unbindStudent, which already
        // has an openid. refuse is type 1 for unbindStudent, asking for oldPhone.
        int bind = data.insert("dm_bind_apply_record", "type", 1, "student_number", "N" + oldPhone, "phone", newPhone, "openid", "o-" + oldPhone, "status", 0);
        int unbind = data.insert("dm_bind_apply_record", "type", 2, "student_number", "N" + newPhone, "phone", newPhone, "status", 0);
        int refuse = data.insert("dm_bind_apply_record", "type", 1, "student_number", "N" + newPhone, "phone", oldPhone, "status", 0);

        // Status 1 applies a record: the bind moves bindStudent to newPhone and sets the openid
        // from the record. The unbind empties unbindStudent's openid but keeps its phone.
        assertThat(handle(admin, bind, 1, null).getInt("code")).isEqualTo(200);
        handle(admin, unbind, 1, null);
        // Status 2 refuses and stores the reason in fail_reason. The check on unbindStudent below
        // shows its phone stayed newPhone and did not move to the refused oldPhone.
        handle(admin, refuse, 2, "信息不符");
        assertThat(student(bindStudent)).containsEntry("phone", newPhone).containsEntry("openid", "o-" + oldPhone);
        assertThat(student(unbindStudent)).containsEntry("phone", newPhone).containsEntry("openid", "");
        assertThat(jdbc.queryForMap("SELECT status, fail_reason FROM dm_bind_apply_record WHERE id = ?", refuse))
                .containsEntry("status", 2).containsEntry("fail_reason", "信息不符");

        // Filtering by type 1 and phone newPhone leaves only the bind record. The refused record
        // is type 1 too but asked for oldPhone, and the unbind record is type 2.
        JSONArray page = data.call(get("/manager/door/lock/apply/page").param("type", "1").param("phone", newPhone), admin)
                .getJSONArray("data");
        assertThat(page).hasSize(1);
        assertThat(page.getJSONObject(0).getInt("id")).isEqualTo(bind);
        // The detail of the handled unbind shows the status it was handled with.
        JSONObject detail = data.call(get("/manager/door/lock/apply/detail").param("id", String.valueOf(unbind)), admin).getJSONObject("data");
        assertThat(detail.getInt("status")).isEqualTo(1);

        // Deletion takes an array of {id} objects and sets is_deleted instead of removing rows.
        // All three rows are still found, in insertion order, with only the two named ones
        // flagged.
        data.call(post("/manager/door/lock/apply/del"), admin,
                JSONUtil.createArray().set(JSONUtil.createObj().set("id", unbind)).set(JSONUtil.createObj().set("id", refuse)));
        assertThat(jdbc.queryForList("SELECT is_deleted FROM dm_bind_apply_record WHERE id IN (?, ?, ?) ORDER BY id", Integer.class, bind, unbind, refuse))
                .containsExactly(0, 1, 1);
        // An id with no record is refused with a message in msg rather than failing.
        assertThat(handle(admin, 987654321, 1, null).getStr("msg")).isEqualTo("申请记录不存在！");
    }

    /**
     * Posts a handling decision: status 1 applies the application and 2 refuses it. The tests pass
     * a reason only with status 2.
     */
    JSONObject handle(String admin, int id, int status, String reason) throws Exception {
        return data.call(post("/manager/door/lock/apply/handle"), admin,
                JSONUtil.createObj().set("id", id).set("status", status).set("failReason", reason));
    }
}
