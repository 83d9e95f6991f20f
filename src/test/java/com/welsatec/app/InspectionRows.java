package com.welsatec.app;

import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONObject;

import java.util.List;
import java.util.function.Supplier;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Rows and calls shared by the inspection, equipment and document job tests: rows go in through
 * JdbcTemplate, calls go through the started program with a token.
 */
final class InspectionRows {

    final MockMvc mvc;
    final JdbcTemplate jdbc;
    /** Makes this run's names unique. */
    final String u = IdUtil.fastSimpleUUID().substring(0, 8);

    InspectionRows(MockMvc mvc, JdbcTemplate jdbc) {
        this.mvc = mvc;
        this.jdbc = jdbc;
    }

    /** Inserts a row from column/value pairs (is_deleted 0 unless given) and gives its id. */
    int insert(String table, Object... columnsAndValues) {
        return new AccessRows(jdbc).insert(table, columnsAndValues);
    }

    /** A GET with query parameters (name/value pairs); the whole answer. */
    JSONObject get(String token, String path, Object... params) throws Exception {
        return Api.get(mvc, token, path, params);
    }

    /** A POST of a JSON body; the whole answer. */
    JSONObject post(String token, String path, Object body) throws Exception {
        return Api.post(mvc, token, path, body);
    }

    /** Writes rows as a workbook (a title row, then the head) with EasyPOI and uploads it: its /upload path. */
    String uploadWorkbook(String token, Class<?> rowClass, List<?> rows) throws Exception {
        return Api.uploadWorkbook(mvc, token, new ExportParams("导入", "sheet"), rowClass, rows, "rows.xls");
    }

    /** Reads back a workbook the program wrote (a title row, then the head). */
    static <T> List<T> readWorkbook(String upload, Class<T> rowClass) throws Exception {
        return Api.readWorkbook(upload, rowClass);
    }

    /** Waits (up to 20 s) for work the program does in the background. */
    static <T> T await(Supplier<T> found) {
        // 200 tries 100 ms apart give the 20 s limit.
        for (int i = 0; i < 200; i++) {
            T value = found.get();
            // Only null and Boolean.FALSE mean "not yet". Any other value, even an empty list or
            // 0, ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            ThreadUtil.sleep(100);
        }
        // Fails the calling test.
        throw new AssertionError("not done in time");
    }

    /**
     * The query must give a number. A SQL NULL comes back as null and cannot unbox to int, so
     * callers use IFNULL.
     */
    int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /** A manager who can sign in to the app by phone and name, holding one role. */
    int manager(String name, int roleId) {
        // Phone "p" plus the name must match what appToken sends when signing in.
        int id = insert("auth_manager", "account", "acc" + name, "nick_name", name, "phone", "p" + name,
                "is_deleted", 0, "create_time", new java.util.Date());
        insert("auth_manager_role", "manager_id", id, "role_id", roleId, "is_deleted", 0);
        return id;
    }

    String appToken(String managerName) throws Exception {
        return SignIn.app(mvc, "p" + managerName, managerName);
    }

    /**
     * A campus with two colleges, one area and two buildings: A (rooms 101-103 on floor 1, students of
     * college A in 101 and of college B in 103) and B (rooms 101-102 on floor 1, nobody living there);
     * each room has one bed.
     */
    Site site() {
        Site s = new Site();
        s.campus = insert("dm_mode_school_campus", "name", "校区" + u);
        s.collegeA = insert("dm_mode_school_campus_college", "campus_id", s.campus, "name", "甲学院" + u);
        s.collegeB = insert("dm_mode_school_campus_college", "campus_id", s.campus, "name", "乙学院" + u);
        s.area = insert("dm_mode_dorm_area", "campus_id", s.campus, "name", "区" + u);
        s.louA = insert("dm_mode_dorm_lou", "campus_id", s.campus, "area_id", s.area, "lou_dong", "A" + u, "orientation", 1);
        s.louB = insert("dm_mode_dorm_lou", "campus_id", s.campus, "area_id", s.area, "lou_dong", "B" + u, "orientation", 2);
        // The floor is stored as the text "1", which is what import rows name it by.
        s.floorA = insert("dm_mode_dorm_lou_floor", "lou_id", s.louA, "floor", "1");
        s.floorB = insert("dm_mode_dorm_lou_floor", "lou_id", s.louB, "floor", "1");
        s.roomsA = rooms(s.louA, s.floorA, 3);
        s.roomsB = rooms(s.louB, s.floorB, 2);
        // Room A[0] holds a college A student and room A[2] a college B student. Room A[1] and all
        // of building B stay empty.
        s.studentA = student(s, s.roomsA[0], s.collegeA);
        student(s, s.roomsA[2], s.collegeB);
        s.role = insert("auth_role", "name", "宿管员" + u, "is_deleted", 0);
        s.inspectorName = "查寝员" + u;
        s.inspector = manager(s.inspectorName, s.role);
        return s;
    }

    private int[] rooms(int lou, int floor, int n) {
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            // Room numbers are "10" plus the position: 101, 102, 103. This holds only up to 9
            // rooms, since a tenth would be "1010".
            ids[i] = insert("dm_mode_dorm_lou_floor_room", "lou_id", lou, "floor_id", floor, "room_no", "10" + (i + 1),
                    "direction", 1, "sort", i + 1);
            // One bed per room, created free (state 0).
            insert("dm_mode_dorm", "room_id", ids[i], "number", "1", "state", 0);
        }
        return ids;
    }

    private int student(Site s, int room, int college) {
        int student = insert("dm_mode_student", "name", "学生" + room, "campus_id", s.campus, "college_id", college);
        // Marks the room's bed as taken by the student. It updates every bed of the room, which
        // here is the single one.
        jdbc.update("UPDATE dm_mode_dorm SET state = 1, student_id = ? WHERE room_id = ?", student, room);
        return student;
    }

    /**
     * Ids of the rows site() made. studentA is the resident of roomsA[0].
     */
    static final class Site {
        int campus;
        int collegeA;
        int collegeB;
        int area;
        int louA;
        int louB;
        int floorA;
        int floorB;
        int[] roomsA;
        int[] roomsB;
        int studentA;
        int role;
        int inspector;
        String inspectorName;
    }
}
