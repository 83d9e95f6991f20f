package com.welsatec.app;

import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONObject;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Rows for the student and housemaster job tests, each named with a fresh suffix: a campus with a college and a
 * major, a dorm area with a building, a floor and a room, and a manager whose data scope is that building.
 */
class StudentJobsData {

    final JdbcTemplate jdbc;
    /**
     * Ten hex characters of a random UUID. Every name, number and account ends with them, so tests
     * never meet rows from other tests or runs.
     */
    final String u = IdUtil.fastSimpleUUID().substring(0, 10);
    final int campus;
    final int college;
    final int specialty;
    final int area;
    final int lou;
    final int floor;
    final int room;
    final String louName = "楼" + u;
    final String manager = "m" + u;

    /**
     * Each insert needs the ids of the ones before it: campus, then college, major, area,
     * building, floor and room.
     */
    StudentJobsData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        campus = insert("INSERT INTO dm_mode_school_campus (name) VALUES (?)", "校区" + u);
        college = insert("INSERT INTO dm_mode_school_campus_college (campus_id, name) VALUES (?, ?)", campus, "学院" + u);
        specialty = insert("INSERT INTO dm_mode_school_campus_specialty (campus_id, college_id, name) VALUES (?, ?, ?)",
                campus, college, "专业" + u);
        area = insert("INSERT INTO dm_mode_dorm_area (name, campus_id) VALUES (?, ?)", "区" + u, campus);
        lou = building(louName);
        // Floor '1' is male (sex 1), which decides who may be offered its rooms.
        floor = insert("INSERT INTO dm_mode_dorm_lou_floor (lou_id, floor, sex) VALUES (?, '1', 1)", lou);
        room = room("101");
        int mgr = insert("INSERT INTO auth_manager (account, nick_name, is_deleted) VALUES (?, ?, 0)", manager, "管" + u);
        // Without a role, the test sign-in hands this manager no token.
        jdbc.update("INSERT INTO auth_manager_role (manager_id, role_id) VALUES (?, 1)", mgr);
        // The manager's data scope is this building only.
        jdbc.update("INSERT INTO auth_manage_lou (manager_id, lou_id) VALUES (?, ?)", mgr, lou);
    }

    int building(String name) {
        return insert("INSERT INTO dm_mode_dorm_lou (campus_id, area_id, lou_dong) VALUES (?, ?, ?)", campus, area, name);
    }

    int room(String roomNo) {
        // Every room goes on the one floor and building made here, as male.
        return insert("INSERT INTO dm_mode_dorm_lou_floor_room (floor_id, lou_id, room_no, sex) VALUES (?, ?, ?, 1)",
                floor, lou, roomNo);
    }

    int bed(int roomId, String number) {
        // A new bed is empty (state 0) until checkIn fills it.
        return insert("INSERT INTO dm_mode_dorm (room_id, number, state) VALUES (?, ?, 0)", roomId, number);
    }

    /** A male student of the campus, college and major, not checked in; his number is the name plus the suffix. */
    int student(String name, Integer type) {
        // A fresh student has state 0, meaning not checked in. His phone is "p" plus his number,
        // so it is unique too.
        return insert("INSERT INTO dm_mode_student (name, sex, student_number, grade, campus_id, college_id, specialty_id,"
                        + " class_grade, state, type, phone, create_time, update_time) VALUES (?, 1, ?, '2023', ?, ?, ?, '1班', 0, ?, ?, NOW(), NOW())",
                name, no(name), campus, college, specialty, type, "p" + no(name));
    }

    String no(String name) {
        return name + u;
    }

    /** Puts the student on the bed, as a check-in leaves them. */
    void checkIn(int student, int bed) {
        // Both sides are set. Lists read the bed from the student and occupants from the bed, so
        // setting one alone would leave them disagreeing.
        jdbc.update("UPDATE dm_mode_dorm SET state = 1, student_id = ? WHERE id = ?", student, bed);
        jdbc.update("UPDATE dm_mode_student SET state = 1, bed_id = ? WHERE id = ?", bed, student);
    }

    /** A manager (account "c" + phone) holding the counselor role that the parameter counselor_role_id names. */
    int counselor(String name, String phone) {
        int id = insert("INSERT INTO auth_manager (account, nick_name, phone) VALUES (?, ?, ?)", "c" + phone, name, phone);
        // The role id is read from configuration. With no live counselor_role_id row, no role is
        // added and the manager is a plain one.
        jdbc.update("INSERT INTO auth_manager_role (manager_id, role_id) SELECT ?, config_val FROM base_system_config"
                + " WHERE config_key = 'counselor_role_id' AND is_deleted = 0 LIMIT 1", id);
        return id;
    }

    int insert(String sql, Object... args) {
        KeyHolder key = new GeneratedKeyHolder();
        jdbc.update(c -> {
            // Asks for the generated key, which is the id these helpers return.
            PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, key);
        // Every insert must create one row with a numeric key, and the id must fit in an int.
        return key.getKey().intValue();
    }

    /** Writes the rows as a workbook (a title row, then the header) and uploads it; answers its /upload path. */
    static String upload(MockMvc mvc, String token, Class<?> type, List<?> rows) throws Exception {
        // A title row comes before the header, as the program's imports read it.
        return Api.uploadWorkbook(mvc, token, new ExportParams("导入", "sheet1", ExcelType.XSSF), type, rows, "rows.xlsx");
    }

    /** Reads a workbook the program wrote under its /upload path (a title row, then the header). */
    static <T> List<T> read(String upload, Class<T> type) throws Exception {
        return Api.readWorkbook(upload, type);
    }

    /** The JSON answer of a request. */
    static JSONObject answer(MockMvc mvc, MockHttpServletRequestBuilder request) throws Exception {
        return Api.call(mvc, request, null);
    }

    /** A GET with the token and the parameters given as name, value, name, value... */
    static JSONObject get(MockMvc mvc, String token, String path, String... params) throws Exception {
        // The cast passes the pairs as the varargs array itself, not as one element.
        return Api.get(mvc, token, path, (Object[]) params);
    }

    /** A POST of the object as JSON, with the token. */
    static JSONObject post(MockMvc mvc, String token, String path, Object json) throws Exception {
        return Api.post(mvc, token, path, json);
    }
}
