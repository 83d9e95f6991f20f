package com.welsatec.app;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONObject;

import com.kepai.base.utils.PasswordUtils;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The rows the housing-application tests stand on, written straight into the tables,
 * and the JSON calls they make.
 */
final class HouseApplyRows {

    private final JdbcTemplate jdbc;
    private final MockMvc mvc;

    /** A tag that keeps one test's names, numbers and room sizes apart from every other test's. */
    final String tag = RandomUtil.randomNumbers(8);

    HouseApplyRows(JdbcTemplate jdbc, MockMvc mvc) {
        this.jdbc = jdbc;
        this.mvc = mvc;
    }

    /**
     * Runs an INSERT with the arguments bound in order to its ? marks, and gives the generated id.
     * Use it only on tables whose id is generated.
     */
    int insert(String sql, Object... args) {
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        jdbc.update(con -> {
            PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                // JDBC parameter indexes start at 1.
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        return keys.getKey().intValue();
    }

    /** An area with one building whose floors all have this sex; gives {areaId, louId, floorId}. */
    int[] building(int sex) {
        int area = insert("INSERT INTO dm_mode_dorm_area (name, is_deleted) VALUES (?, 0)", "区" + tag);
        int lou = insert("INSERT INTO dm_mode_dorm_lou (area_id, lou_dong, seq, is_deleted) VALUES (?, ?, 1, 0)", area + "", "楼" + tag);
        int floor = insert("INSERT INTO dm_mode_dorm_lou_floor (lou_id, floor, sex, is_deleted) VALUES (?, '1', ?, 0)", lou, sex);
        return new int[]{area, lou, floor};
    }

    /** A free, unlocked living room of this size with so many free beds; gives the room id. */
    int room(int[] building, String roomNo, int sex, int sizeType, int beds) {
        int room = insert("INSERT INTO dm_mode_dorm_lou_floor_room (floor_id, lou_id, room_no, sex, room_type, status, locked_status, room_size_type, is_deleted) "
                + "VALUES (?, ?, ?, ?, 1, 0, 0, ?, 0)", building[2], building[1], roomNo, sex, sizeType);
        for (int i = 1; i <= beds; i++) {
            // Beds are numbered "1" to beds, all with state 0.
            insert("INSERT INTO dm_mode_dorm (room_id, number, state, is_deleted) VALUES (?, ?, 0, 0)", room, i + "");
        }
        return room;
    }

    int student(String name, String phone, int sex) {
        // Every student made in one test gets the same passport "P" + tag. A test that needs them
        // apart must change passport_number afterwards.
        return insert("INSERT INTO dm_mode_student (name, phone, sex, state, nationality, passport_number, is_deleted, create_time, update_time) "
                + "VALUES (?, ?, ?, 0, '泰国', ?, 0, NOW(), NOW())", name, phone, sex, "P" + tag);
    }

    /** A mobile account (international / doorman / counselor) with password "pw123456". */
    int mobileUser(String account, String type, Object typeId, String name) {
        // The stored password is the one PasswordUtils builds from "pw123456", not the plain text.
        return insert("INSERT INTO dm_mobile_user (account, password, user_name, user_type, user_type_id, status, is_deleted) "
                + "VALUES (?, ?, ?, ?, ?, 'success', 0)", account, PasswordUtils.buildPassword("pw123456"), name, type, typeId + "");
    }

    /** Signs a student in on the mobile app (an international account over his student row). */
    String studentToken(int studentId) throws Exception {
        // The account name carries the tag and the student id, so each student of a test gets its
        // own account. Calling this twice for one student inserts a second account under the same
        // name.
        mobileUser("stu" + tag + studentId, "international", studentId, "学生" + studentId);
        return SignIn.mobile(mvc, "stu" + tag + studentId, "pw123456");
    }

    private String guard;

    /** Signs the guard in on the mobile app (a doorman account), once per test. */
    String guardToken() throws Exception {
        // Cached on this instance. The base class makes a new instance before every test, so the
        // guard account is created at most once per test.
        if (guard == null) {
            mobileUser("guard" + tag, "doorman", 1, "保卫" + tag);
            guard = SignIn.mobile(mvc, "guard" + tag, "pw123456");
        }
        return guard;
    }

    /** The rates of a room size: monthly standard and daily rate. */
    void roomPayment(int sizeType, int monthly, int daily) {
        insert("INSERT INTO dm_room_payment (room_size_type, payment_standard, daily_rate, is_deleted) VALUES (?, ?, ?, 0)", sizeType, monthly, daily);
    }

    int scholarshipType(String name, String monthly, String daily) {
        return insert("INSERT INTO dm_scholarship_type (type_name, monthly_reduction, daily_reduction, is_enabled, sort_order, is_deleted) "
                + "VALUES (?, ?, ?, 1, 1, 0)", name, monthly, daily);
    }

    Map<String, Object> apply(int id) {
        return jdbc.queryForMap("SELECT * FROM dm_mode_house_apply WHERE id = ?", id);
    }

    int latestApplyOf(int studentId) {
        // Only applications without a parent_id count. With no such row, MAX gives null and
        // unboxing it to int throws.
        return jdbc.queryForObject("SELECT MAX(id) FROM dm_mode_house_apply WHERE parent_id IS NULL AND student_id = ?", Integer.class, studentId + "");
    }

    /** POSTs a JSON body with the token; gives the whole answer. */
    JSONObject post(String path, String token, Object body) throws Exception {
        return Api.post(mvc, token, path, body);
    }

    /** GETs with query parameters (name, value, ...) and the token; gives the whole answer. */
    JSONObject get(String path, String token, Object... params) throws Exception {
        return Api.get(mvc, token, path, params);
    }

    /** Uploads a file through the program's upload route; gives its /upload/... path. */
    String upload(String name, byte[] content, String token) throws Exception {
        return Api.upload(mvc, token, name, content);
    }

    /** The rows of a failure sheet that an import wrote under /upload. */
    static <T> List<T> failures(String uploadPath, Class<T> rowClass) throws Exception {
        return Api.readWorkbook(uploadPath, rowClass);
    }
}
