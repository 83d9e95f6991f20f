package com.welsatec.app;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.kepai.base.utils.PasswordUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The rows the housing-application tests (issue 10) stand on, written straight into the tables,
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

    int insert(String sql, Object... args) {
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        jdbc.update(con -> {
            PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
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
            insert("INSERT INTO dm_mode_dorm (room_id, number, state, is_deleted) VALUES (?, ?, 0, 0)", room, i + "");
        }
        return room;
    }

    int student(String name, String phone, int sex) {
        return insert("INSERT INTO dm_mode_student (name, phone, sex, state, nationality, passport_number, is_deleted, create_time, update_time) "
                + "VALUES (?, ?, ?, 0, '泰国', ?, 0, NOW(), NOW())", name, phone, sex, "P" + tag);
    }

    /** A mobile account (international / doorman / counselor) with password "pw123456". */
    int mobileUser(String account, String type, Object typeId, String name) {
        return insert("INSERT INTO dm_mobile_user (account, password, user_name, user_type, user_type_id, status, is_deleted) "
                + "VALUES (?, ?, ?, ?, ?, 'success', 0)", account, PasswordUtils.buildPassword("pw123456"), name, type, typeId + "");
    }

    /** Signs a student in on the mobile app (an international account over his student row). */
    String studentToken(int studentId) throws Exception {
        mobileUser("stu" + tag + studentId, "international", studentId, "学生" + studentId);
        return SignIn.mobile(mvc, "stu" + tag + studentId, "pw123456");
    }

    private String guard;

    /** Signs the guard in on the mobile app (a doorman account), once per test. */
    String guardToken() throws Exception {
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
        return jdbc.queryForObject("SELECT MAX(id) FROM dm_mode_house_apply WHERE parent_id IS NULL AND student_id = ?", Integer.class, studentId + "");
    }

    /** POSTs a JSON body with the token; gives the whole answer. */
    JSONObject post(String path, String token, Object body) throws Exception {
        return JSONUtil.parseObj(mvc.perform(MockMvcRequestBuilders.post(path).header("token", token)
                .contentType(MediaType.APPLICATION_JSON).content(JSONUtil.toJsonStr(body)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** GETs with query parameters (name, value, ...) and the token; gives the whole answer. */
    JSONObject get(String path, String token, Object... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(path).header("token", token);
        for (int i = 0; i < params.length; i += 2) {
            request.param((String) params[i], params[i + 1] + "");
        }
        return JSONUtil.parseObj(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** Uploads a file through the program's upload route; gives its /upload/... path. */
    String upload(String name, byte[] content, String token) throws Exception {
        MockMultipartFile file = new MockMultipartFile("file", name, "application/octet-stream", content);
        return JSONUtil.parseObj(mvc.perform(MockMvcRequestBuilders.multipart("/tools/file/upload").file(file).header("token", token))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8)).getStr("data");
    }

    /** A workbook of these rows, written by EasyPOI from the import's own row class (header in the first row). */
    static byte[] workbook(Class<?> rowClass, List<?> rows) throws Exception {
        try (Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(), rowClass, new ArrayList<>(rows));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            workbook.write(out);
            return out.toByteArray();
        }
    }

    /** The rows of a failure sheet that an import wrote under /upload. */
    static <T> List<T> failures(String uploadPath, Class<T> rowClass) throws Exception {
        ImportParams params = new ImportParams();
        params.setHeadRows(1);
        params.setTitleRows(1);
        return ExcelImportUtil.importExcel(new File("static" + uploadPath), rowClass, params);
    }
}
