package com.welsatec.app;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.config.DoorLockConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Rows and calls the door-lock tests share: rooms, residents and housemasters written straight to the
 * database, the mini-program sign-in, and the JSON answers of the program and of the lock stand-in.
 */
class DoorLockTestData {

    /**
     * Seeded from the clock so that reruns against the same database start at other numbers and
     * phones from an earlier run are not reused.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100_000_000L);

    final MockMvc mvc;
    final JdbcTemplate jdbc;

    DoorLockTestData(MockMvc mvc, JdbcTemplate jdbc) {
        this.mvc = mvc;
        this.jdbc = jdbc;
    }

    /** A fresh mobile number, 11 digits. */
    static String phone() {
        // The modulo keeps the counter to 8 digits, so the number is always 11 long; 12345678
        // gives "13912345678". After 99999999 it wraps to 00000000.
        return String.format("139%08d", SEQ.incrementAndGet() % 100_000_000L);
    }

    /**
     * Pairs alternate column name and value; an odd count fails on the missing value. Every row
     * gets is_deleted 0, replacing any is_deleted passed in, and a repeated column keeps its last
     * value. Gives the generated id.
     */
    int insert(String table, Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        row.put("is_deleted", 0);
        // Only the given columns are written, so every other column takes the table's default.
        return new SimpleJdbcInsert(jdbc).withTableName(table).usingColumns(row.keySet().toArray(new String[0])).usingGeneratedKeyColumns("id").executeAndReturnKey(row).intValue();
    }

    /** A room in a new building of a new area; gives {campus, area, lou, floor, room} ids. */
    int[] room(String roomNo) {
        int campus = insert("dm_mode_school_campus", "name", "门锁校区");
        int area = insert("dm_mode_dorm_area", "campus_id", campus, "name", "锁区" + roomNo);
        int lou = insert("dm_mode_dorm_lou", "campus_id", campus, "area_id", String.valueOf(area), "lou_dong", "锁楼" + roomNo, "seq", 1);
        int floor = insert("dm_mode_dorm_lou_floor", "lou_id", lou, "floor", "3");
        int room = insert("dm_mode_dorm_lou_floor_room", "floor_id", floor, "lou_id", lou, "room_no", roomNo, "sort", 1);
        return new int[] {campus, area, lou, floor, room};
    }

    /** A student on a bed of the room. */
    int resident(int room, String name, String phone) {
        int student = insert("dm_mode_student", "name", name, "phone", phone, "student_number", "S" + phone, "state", 1);
        insert("dm_mode_dorm", "room_id", room, "number", "1", "state", 1, "student_id", student);
        return student;
    }

    /** A housemaster of the building. */
    int housemaster(int lou, String name, String phone) {
        int id = insert("dm_mode_housemaster", "name", name, "phone", phone);
        insert("dm_mode_relationship_lou", "housemaster_id", String.valueOf(id), "lou_id", lou);
        return id;
    }

    /** Mini-program sign-in as a new WeChat user: login, bind to the phone, give the token. */
    String signIn(String phone, String name) throws Exception {
        // The login code is "c" + phone, so each phone gets its own openid. The binding answers
        // with the token in "data".
        String openId = call(get("/door/lock/wechat/base/login").param("code", "c" + phone), null).getJSONObject("data").getStr("openid");
        return call(post("/door/lock/wechat/business/bind/apply"), null,
                JSONUtil.createObj().set("openId", openId).set("phone", phone).set("studentName", name)).getStr("data");
    }

    /** Sets up a lock in the room through the program; gives the lock row's id. */
    String initLock(String token, int room, String phone, String force) throws Exception {
        // lockData and the alias come from the room id, so each room's lock differs.
        JSONObject body = JSONUtil.createObj().set("roomId", room).set("lockData", "ld-" + room).set("lockAlias", "门" + room)
                .set("devicePassword", "000000").set("phone", phone).set("force", force);
        return call(post("/door/lock/platform/initLock"), token, body).getJSONObject("data").getStr("id");
    }

    JSONObject call(MockHttpServletRequestBuilder request, String token) throws Exception {
        return call(request, token, null);
    }

    /** The program's JSON answer; the body (a JSON object or array) goes as the request's content. */
    JSONObject call(MockHttpServletRequestBuilder request, String token, Object body) throws Exception {
        // Without a body no content type is set.
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(body.toString());
        }
        return Api.call(mvc, request, token);
    }

    /** The lock as the lock platform (stand-in) keeps it. */
    static JSONObject platformLock(DoorLockConfig config, String lockId) {
        Map<String, Object> form = new HashMap<>();
        form.put("clientId", config.getClientId());
        form.put("accessToken", config.getAccessToken());
        form.put("lockId", lockId);
        return JSONUtil.parseObj(HttpUtil.post(config.getBaseUrl() + "/v3/lock/detail", form));
    }
}
