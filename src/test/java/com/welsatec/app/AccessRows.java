package com.welsatec.app;

import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONObject;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Rows for the access-control and campus-card tests, written straight into the tables (live, is_deleted 0).
 */
final class AccessRows {

    private final JdbcTemplate jdbc;

    AccessRows(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** A unique number for names, student numbers and card numbers. */
    static String uid() {
        // Nine random digits, leading zeros included (e.g. 041238765). They are unique only by
        // chance, and the tests tell their own rows apart by them.
        return RandomUtil.randomNumbers(9);
    }

    /** Calls an endpoint and gives its JSON answer. */
    static JSONObject call(MockMvc mvc, MockHttpServletRequestBuilder request) throws Exception {
        return Api.call(mvc, request, null);
    }

    /** Writes the rows as a workbook (a title row, then the header) and uploads it; gives its /upload path. */
    static String upload(MockMvc mvc, String token, Class<?> rowClass, List<?> list) throws Exception {
        return Api.uploadWorkbook(mvc, token, new ExportParams("导入", "sheet"), rowClass, list, "rows.xls");
    }

    /** Reads a workbook the program wrote under static/ (a title row, then the header). */
    static <T> List<T> sheet(String path, Class<T> rowClass) throws Exception {
        return Api.readWorkbook(path, rowClass);
    }

    /** Inserts one row from column/value pairs and gives its generated id. */
    int insert(String table, Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Put in first so a caller's pair can override it. The LinkedHashMap keeps the column
        // order equal to the value order used below.
        row.put("is_deleted", 0);
        // Pairs alternate column, value. An odd count throws on the last name. A repeated column
        // keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        // Table and column names go into the text and are backquoted because some, such as inout,
        // are SQL keywords. Values go only through placeholders.
        String sql = "INSERT INTO " + table + " ("
                + row.keySet().stream().map(c -> "`" + c + "`").collect(Collectors.joining(","))
                + ") VALUES (" + row.keySet().stream().map(c -> "?").collect(Collectors.joining(",")) + ")";
        List<Object> values = new ArrayList<>(row.values());
        KeyHolder keys = new GeneratedKeyHolder();
        jdbc.update(con -> {
            // RETURN_GENERATED_KEYS lets the key holder pick up the auto-increment id.
            PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.get(i));
            }
            return ps;
        }, keys);
        // A table with no generated key gives 0 instead of failing.
        return keys.getKey() == null ? 0 : keys.getKey().intValue();
    }

    int area(String name) {
        return insert("dm_mode_dorm_area", "name", name);
    }

    int lou(Integer areaId, String name, int seq) {
        return insert("dm_mode_dorm_lou", "area_id", areaId, "lou_dong", name, "seq", seq);
    }

    /** A floor, a room and a bed in the building; gives the bed id. */
    int bed(int louId, String floor) {
        // Each bed gets its own floor and room row, all numbered 101, so two beds in one building
        // sit in separate floor rows.
        int floorId = insert("dm_mode_dorm_lou_floor", "lou_id", louId, "floor", floor, "sex", 1);
        int roomId = insert("dm_mode_dorm_lou_floor_room", "floor_id", floorId, "lou_id", louId, "room_no", "101");
        return insert("dm_mode_dorm", "room_id", roomId, "number", "1", "state", 0);
    }

    /** A student of a new college and major with this class; when bedId is given he lives on that bed. */
    int student(String no, String name, Integer bedId) {
        int college = insert("dm_mode_school_campus_college", "name", "学院" + no);
        int major = insert("dm_mode_school_campus_specialty", "college_id", college, "name", "专业" + no);
        // The phone is "1" plus the number, so it is as unique as the number. The state is 1 with
        // a bed and 0 without.
        int id = insert("dm_mode_student", "student_number", no, "name", name, "phone", "1" + no,
                "college_id", college, "specialty_id", major, "class_grade", "班" + no, "bed_id", bedId,
                "state", bedId == null ? 0 : 1, "type", 1);
        if (bedId != null) {
            // The bed can point back at the student only once the student's id exists, so this is
            // a second write. It also marks the bed taken.
            jdbc.update("UPDATE dm_mode_dorm SET student_id = ?, state = 1 WHERE id = ?", id, bedId);
        }
        return id;
    }

    int housemaster(String no, String name) {
        return insert("dm_mode_housemaster", "no", no, "name", name, "phone", "1" + no);
    }

    int device(Integer louId, String name, String ip, String inout) {
        return insert("as_device", "lou_id", louId, "name", name, "ip", ip, "inout", inout, "address", name + "门口");
    }

    /** An access record as the devices' side writes it (no names filled in). */
    int record(int deviceId, String userNo, String eventType, String createTime) {
        // device_id is written as text, e.g. 17 becomes "17".
        return insert("as_record", "device_id", String.valueOf(deviceId), "user_no", userNo, "event_type", eventType,
                "open_type", "card", "result", "success", "create_time", createTime);
    }

    /** The row once the column is filled in (by work the program does in the background); waits up to 20 seconds. */
    Map<String, Object> await(String table, int id, String column) throws InterruptedException {
        // 100 polls 200 ms apart make the 20 seconds. A row that does not exist makes queryForMap
        // throw at once instead of waiting.
        for (int i = 0; i < 100; i++) {
            Map<String, Object> r = row("SELECT * FROM " + table + " WHERE id = ?", id);
            if (r.get(column) != null) {
                return r;
            }
            Thread.sleep(200);
        }
        throw new AssertionError(table + " " + id + " got no " + column);
    }

    Map<String, Object> row(String sql, Object... args) {
        // queryForMap needs exactly one row. None or several throws.
        return jdbc.queryForMap(sql, args);
    }
}
