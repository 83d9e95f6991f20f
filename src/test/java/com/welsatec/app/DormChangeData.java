package com.welsatec.app;

import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Rows and calls shared by the check-in / check-out / room-change tests: a campus, area and
 * building of one's own (unique names per instance), floors, rooms with beds, students; JSON calls
 * with the admin token; uploads; the text of generated documents and workbooks.
 */
final class DormChangeData {

    final JdbcTemplate jdbc;
    final MockMvc mvc;
    final String token;
    /**
     * "T" + 7 random digits. It prefixes the campus, area, college and building names and the
     * student numbers, so rows of different instances are told apart.
     */
    final String tag = "T" + RandomUtil.randomNumbers(7);
    final int campusId;
    final int areaId;
    final int collegeId;
    final int louId;
    private int seq;

    /**
     * Signs in as admin once. The campus, area, college and building rows are written here and
     * every floor, room and student hangs on them.
     */
    DormChangeData(JdbcTemplate jdbc, MockMvc mvc) throws Exception {
        this.jdbc = jdbc;
        this.mvc = mvc;
        this.token = SignIn.admin(mvc);
        campusId = insert("INSERT INTO dm_mode_school_campus (name) VALUES (?)", tag + "校区");
        areaId = insert("INSERT INTO dm_mode_dorm_area (name, campus_id) VALUES (?, ?)", tag + "园区", campusId);
        collegeId = insert("INSERT INTO dm_mode_school_campus_college (campus_id, name, synopsis) VALUES (?, ?, ?)",
                campusId, tag + "计算机学院", tag + "计院");
        louId = insert("INSERT INTO dm_mode_dorm_lou (campus_id, area_id, lou_dong) VALUES (?, ?, ?)", campusId, areaId, tag);
    }

    /** Runs an INSERT and gives the new row's id. */
    int insert(String sql, Object... args) {
        // Parameters are bound in order from index 1. getKey() expects the single generated id
        // column.
        KeyHolder key = new GeneratedKeyHolder();
        jdbc.update(con -> {
            PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, key);
        return key.getKey().intValue();
    }

    /** A floor of the building ("1", "2", ...) of sex 1 male, 2 female or 3 mixed. */
    int floor(String no, int sex) {
        return insert("INSERT INTO dm_mode_dorm_lou_floor (lou_id, floor, sex) VALUES (?, ?, ?)", louId, no, sex);
    }

    /** A room of the floor with free beds numbered 1..beds. */
    int room(int floorId, String no, int beds) {
        // The room is written free (status 0) and unlocked. beds 0 gives a room with no beds.
        int room = insert("INSERT INTO dm_mode_dorm_lou_floor_room (floor_id, lou_id, room_no, status, locked_status) "
                + "VALUES (?, ?, ?, 0, 0)", floorId, louId, no);
        for (int i = 1; i <= beds; i++) {
            insert("INSERT INTO dm_mode_dorm (room_id, number, state) VALUES (?, ?, 0)", room, String.valueOf(i));
        }
        return room;
    }

    List<Integer> beds(int roomId) {
        // Ordered by id, so the first entry is bed "1".
        return jdbc.queryForList("SELECT id FROM dm_mode_dorm WHERE room_id = ? ORDER BY id", Integer.class, roomId);
    }

    /** A student of the campus and college, not placed (state 0); the student number is tag + n. */
    int student(String name, int sex) {
        // Each student takes the next seq, so the student number is tag + n. With tag T1234567,
        // the third student is T12345673. Grade and type are fixed.
        return insert("INSERT INTO dm_mode_student (name, sex, student_number, campus_id, college_id, state, type, grade) "
                + "VALUES (?, ?, ?, ?, ?, 0, 1, '2026')", name, sex, no(++seq), campusId, collegeId);
    }

    /** A student checked in (J41) into the room. */
    int placed(int roomId, String name, int sex) throws Exception {
        // Goes through the endpoint so the program sets the bed and student rows itself. Its
        // answer is not checked here.
        int id = student(name, sex);
        checkIn(roomId, id);
        return id;
    }

    /**
     * Lets a test work out a student number without reading it back.
     */
    String no(int n) {
        return tag + n;
    }

    String studentNo(int studentId) {
        return jdbc.queryForObject("SELECT student_number FROM dm_mode_student WHERE id = ?", String.class, studentId);
    }

    Map<String, Object> bed(int bedId) {
        return jdbc.queryForMap("SELECT state, student_id FROM dm_mode_dorm WHERE id = ?", bedId);
    }

    Map<String, Object> studentRow(int studentId) {
        return jdbc.queryForMap("SELECT state, bed_id FROM dm_mode_student WHERE id = ?", studentId);
    }

    /** The latest dorm change of a student. */
    Map<String, Object> lastChange(int studentId) {
        // "Latest" means the highest id.
        return jdbc.queryForMap("SELECT * FROM dm_student_dorm_change WHERE student_id = ? ORDER BY id DESC LIMIT 1", studentId);
    }

    /** J41 through its endpoint: the student into the first free bed of the room. */
    JSONObject checkIn(int roomId, int studentId) throws Exception {
        return post("/bed/update/studentId", JSONUtil.createObj().set("id", roomId).set("studentId", studentId)
                .set("outText", "新生入住"));
    }

    JSONObject post(String path, Object body) throws Exception {
        return Api.post(mvc, token, path, body);
    }

    JSONObject get(String path, String... params) throws Exception {
        // The cast passes the names and values as the varargs array itself.
        return Api.get(mvc, token, path, (Object[]) params);
    }

    JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        return Api.call(mvc, request, token);
    }

    /** A workbook (title row, header row, rows) written by EasyPOI from the import's own row class, uploaded. */
    String uploadWorkbook(Class<?> rowClass, List<?> rows) throws Exception {
        // A random file name keeps uploads from overwriting each other.
        return Api.uploadWorkbook(mvc, token, new ExportParams("导入", "sheet"), rowClass, rows, IdUtil.simpleUUID() + ".xls");
    }

    String upload(String name, byte[] content) throws Exception {
        return Api.upload(mvc, token, name, content);
    }

    /** The file behind an "/upload/..." path. */
    static File file(String upload) {
        // "/upload/a.docx" resolves to <user.dir>/static/upload/a.docx.
        return new File(System.getProperty("user.dir"), "static" + upload);
    }

    /** The words of a generated Word document (a .docx package or a Word XML file), tags dropped. */
    static String documentText(File file) {
        byte[] bytes = FileUtil.readBytes(file);
        // A file starting with "PK" is a zip package, so the text is in word/document.xml.
        // Anything else, including a file under 2 bytes, is read whole as XML.
        String xml = bytes.length > 1 && bytes[0] == 'P' && bytes[1] == 'K'
                ? new String(ZipUtil.unzipFileBytes(file, "word/document.xml"), StandardCharsets.UTF_8)
                : new String(bytes, StandardCharsets.UTF_8);
        // Tags are dropped with no separator, so text split over runs joins up. Entities such as
        // &amp; stay as they are.
        return xml.replaceAll("<[^>]+>", "");
    }

    /** Every cell of the first sheet of a workbook, row by row. */
    static String sheetText(File file) throws Exception {
        StringBuilder text = new StringBuilder();
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(file)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                // Each cell ends with '|' and each row with a newline. The row iterator yields
                // only defined cells, so blank cells leave no '|'.
                row.forEach(cell -> text.append(formatter.formatCellValue(cell)).append('|'));
                text.append('\n');
            }
        }
        return text.toString();
    }

    /** An answer's object as a map, for map assertions. */
    static Map<String, Object> map(JSONObject object) {
        // Hutool's JSONObject is a Map<String, Object>. The same object comes back, not a copy.
        return object;
    }

    /** Waits (up to 60 s) for work that runs in the background. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 300 tries × 200 ms = 60 s. A timeout returns silently, so the caller must assert
        // afterward.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
    }
}
