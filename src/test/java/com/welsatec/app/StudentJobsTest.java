/*
 * Drives the student endpoints through MockMvc against the application's database. Each test first
 * builds a fresh set of campus, dorm and manager rows with StudentJobsData, then checks the JSON
 * answers and, where an endpoint writes, the rows it leaves. Every student number ends with the
 * fixture's random suffix, so a keyword search on that suffix finds only the students the test
 * made. Tokens come from SignIn: the admin token for writes and lookups, and the fixture manager's
 * token for lists scoped to his building. Rows are seeded straight through JDBC where going
 * through an endpoint would add steps beyond the one under test.
 */
package com.welsatec.app;

import static com.welsatec.app.StudentJobsData.answer;
import static com.welsatec.app.StudentJobsData.get;
import static com.welsatec.app.StudentJobsData.post;
import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.img.ImgUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.qrcode.QrCodeUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.user.StudentExportVo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Starts the whole application context. AutoConfigureMockMvc supplies the MockMvc that sends
 * requests through the controllers and filters without a running server.
 */
@SpringBootTest
@AutoConfigureMockMvc
class StudentJobsTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Turns the answer's data array into the string value of one field per element, in the
     * server's order, so assertions can check both membership and order. An element without the
     * field gives null.
     */
    private static List<String> column(JSONObject answer, String field) {
        return answer.getJSONArray("data").toList(JSONObject.class).stream().map(o -> o.getStr(field))
                .collect(Collectors.toList());
    }

    /**
     * Builds the body the insert-or-update endpoint takes. The student number is the name plus the
     * fixture suffix, so a keyword search on the suffix finds him, and with no id set the call
     * creates a student.
     */
    private JSONObject student(StudentJobsData d, String name, int sex) {
        return JSONUtil.createObj().set("name", name).set("sex", sex).set("studentNumber", d.no(name))
                .set("campusId", d.campus).set("collegeId", d.college).set("specialtyId", d.specialty).set("type", 1);
    }

    @Test
    @DisplayName("J32 students: add, edit, search the list with beds, room occupants, not checked in, page3, delete")
    void manageStudents() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String admin = SignIn.admin(mvc);
        String token = SignIn.manager(mvc, d.manager);
        // The new student's id comes back as data; later it is used to edit this student and to
        // pick him out of the lists.
        int a = post(mvc, admin, "/student/insetOrUpdate", student(d, "甲", 1)).getInt("data");
        int b = post(mvc, admin, "/student/insetOrUpdate", student(d, "乙", 1)).getInt("data");
        // 丙 is female (sex 2), which keeps her out of the not-checked-in list for the fixture's
        // male floor further down.
        post(mvc, admin, "/student/insetOrUpdate", student(d, "丙", 2));
        // Sending the id turns the call into an edit of 甲: the name and phone change, and the
        // student number stays the same.
        post(mvc, admin, "/student/insetOrUpdate", student(d, "甲", 1).set("id", a).set("name", "甲改").set("phone", "13900000001"));
        // Same student number as 乙 and no id, so the insert is refused with the duplicate-number
        // message instead of creating a second row.
        assertThat(post(mvc, admin, "/student/insetOrUpdate", student(d, "乙", 1)).getStr("msg")).isEqualTo("该学号已存在");
        int bed = d.bed(d.room, "1");
        int bed2 = d.bed(d.room, "2");
        // Only 甲 is actually put on a bed; 乙 is tied to the second bed only through the pending
        // change row below.
        d.checkIn(a, bed);
        // A check-in on its way for a student not yet in: the list shows the bed he is bound for.
        jdbc.update("INSERT INTO dm_student_dorm_change (student_id, type, dorm_id, status) VALUES (?, 0, ?, '0')", b, bed2);

        // Called with the manager's token. The three students come back in reverse order of
        // creation (丙, 乙, 甲改), which is why index 1 is 乙 and index 2 is 甲改.
        JSONObject page = get(mvc, token, "/student/page", "keyword", d.u);
        JSONObject second = page.getJSONArray("data").getJSONObject(1);
        assertThat(second.getInt("id")).isEqualTo(b);
        assertThat(second.getStr("louName") + "/" + second.getStr("roomName") + "/" + second.getStr("bedName"))
                .isEqualTo(d.louName + "/101/2");
        assertThat(page.getLong("count")).isEqualTo(3);
        JSONObject first = page.getJSONArray("data").getJSONObject(2);
        assertThat(first.getStr("name")).isEqualTo("甲改");
        assertThat(first.getStr("phone")).isEqualTo("13900000001");
        assertThat(first.getStr("caName")).isEqualTo("校区" + d.u);
        assertThat(first.getStr("coName")).isEqualTo("学院" + d.u);
        assertThat(first.getStr("spName")).isEqualTo("专业" + d.u);
        assertThat(first.getStr("louName") + "/" + first.getStr("roomName") + "/" + first.getStr("bedName"))
                .isEqualTo(d.louName + "/101/1");
        // State 1 keeps only the checked-in student; 乙's pending change leaves his state at 0.
        assertThat(column(get(mvc, token, "/student/page", "keyword", d.u, "state", "1"), "id")).containsExactly(a + "");

        // page2 lists the occupants of the room whose id is given, which is 甲 alone.
        assertThat(column(get(mvc, token, "/student/page2", "id", d.room + ""), "id")).containsExactly(a + "");
        // A male floor: only the male students not yet in are offered for the room.
        assertThat(column(get(mvc, token, "/student/not/checked/in", "id", d.room + "", "keyword", d.u), "id"))
                .containsExactly(b + "");
        // page3 is called with length -1, and the row is then picked by id rather than by
        // position. The expected majorName is the college name the fixture created.
        JSONObject page3 = get(mvc, token, "/student/page3", "keyword", "甲改", "length", "-1");
        JSONObject mine = page3.getJSONArray("data").toList(JSONObject.class).stream()
                .filter(o -> o.getInt("id") == a).findFirst().get();
        assertThat(mine.getStr("xqName") + "/" + mine.getStr("louName") + "/" + mine.getStr("layerName") + "/"
                + mine.getStr("roomName") + "/" + mine.getStr("bedName") + "/" + mine.getStr("majorName"))
                .isEqualTo("校区" + d.u + "/" + d.louName + "/1/101/1/学院" + d.u);

        // A checked-in student cannot be deleted; the message names him and asks for a check-out
        // first.
        assertThat(post(mvc, admin, "/student/deleted", JSONUtil.createObj().set("id", a)).getStr("msg"))
                .isEqualTo("学生甲改已入住,请先退宿");
        // In the batch delete, one checked-in student among the ids is enough to refuse the batch,
        // and the message is a general one.
        assertThat(post(mvc, admin, "/student/deletedByIds", JSONUtil.createObj().set("ids", Arrays.asList(a, b))).getStr("msg"))
                .isEqualTo("有学生未退宿,请先退宿");
        // 乙 is not checked in, and the pending change row does not block him, so the single delete
        // succeeds and the count drops from three to two.
        assertThat(post(mvc, admin, "/student/deleted", JSONUtil.createObj().set("id", b)).getBool("data")).isTrue();
        assertThat(get(mvc, token, "/student/page", "keyword", d.u).getLong("count")).isEqualTo(2);
        // Without a room id, the not-checked-in list answers an error message instead of data.
        assertThat(get(mvc, token, "/student/not/checked/in", "keyword", d.u).getStr("msg")).isEqualTo("需要房间id");
    }

    @Test
    @DisplayName("J32 data scope: students checked in outside the manager's buildings are hidden; a counselor sees his colleges only")
    void listScope() throws Exception {
        // Three students of the fixture college: 甲 will sit in the manager's building, 乙 in a
        // building outside it, and 丙 is moved to another college and never checked in.
        StudentJobsData d = new StudentJobsData(jdbc);
        int a = d.student("甲", 1);
        int b = d.student("乙", 1);
        int c = d.student("丙", 1);
        d.checkIn(a, d.bed(d.room, "1"));
        // A second building in the same area, with its own floor and room 201, which neither the
        // manager nor the counselor is linked to.
        int outside = d.building("外" + d.u);
        int floor = d.insert("INSERT INTO dm_mode_dorm_lou_floor (lou_id, floor, sex) VALUES (?, '1', 1)", outside);
        d.checkIn(b, d.bed(d.insert("INSERT INTO dm_mode_dorm_lou_floor_room (floor_id, lou_id, room_no) VALUES (?, ?, '201')",
                floor, outside), "1"));
        int other = d.insert("INSERT INTO dm_mode_school_campus_college (campus_id, name) VALUES (?, ?)", d.campus, "他院" + d.u);
        // 丙 now belongs to a college the counselor is not linked to.
        jdbc.update("UPDATE dm_mode_student SET college_id = ? WHERE id = ?", other, c);
        // The counselor's account is "c" plus the phone, so with phone "3"+suffix he signs in as
        // "c3"+suffix below. His role comes from the counselor_role_id parameter.
        int counselor = d.counselor("顾问" + d.u, "3" + d.u);
        jdbc.update("INSERT INTO auth_manage_lou (manager_id, lou_id) VALUES (?, ?)", counselor, d.lou);
        // The counselor is given both the fixture building and the fixture college, so a student
        // must pass both to reach his list.
        jdbc.update("INSERT INTO auth_manage_college (manager_id, college_id) VALUES (?, ?)", counselor, d.college);

        JSONObject managers = get(mvc, SignIn.manager(mvc, d.manager), "/student/page", "keyword", d.u);
        // The manager sees 丙, who has no bed to filter on, and 甲, who is in his building, newest
        // first. 乙, on a bed outside his building, is hidden.
        assertThat(column(managers, "id")).containsExactly(c + "", a + "");
        JSONObject counselors = get(mvc, SignIn.manager(mvc, "c3" + d.u), "/student/page", "keyword", d.u);
        // Only 甲 passes both of the counselor's scopes: 乙 fails on the building and 丙 on the
        // college.
        assertThat(column(counselors, "id")).containsExactly(a + "");
    }

    @Test
    @DisplayName("J32 person lookup by number: a student with his bed, a housemaster with his buildings, a manager with his scope")
    void personLookup() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        int a = d.student("甲", 1);
        d.checkIn(a, d.bed(d.room, "3"));
        // Registers both numbers in dm_mode_user, with type 2 for the student and type 1 for the
        // housemaster; the housemaster's answer below reports that type.
        jdbc.update("INSERT INTO dm_mode_user (no, name, type) VALUES (?, '甲', 2), (?, '宿管', 1)", d.no("甲"), "H" + d.u);
        int hm = d.insert("INSERT INTO dm_mode_housemaster (name, no, phone) VALUES ('宿管', ?, '1380')", "H" + d.u);
        // Links the housemaster to the fixture building, which is what his answer lists.
        jdbc.update("INSERT INTO dm_mode_relationship_lou (housemaster_id, lou_id) VALUES (?, ?)", hm, d.lou);

        JSONObject student = get(mvc, token, "/student/no/user/information", "no", d.no("甲")).getJSONObject("data");
        // Sex comes back as the word 男 for 1. The joined fields give area, building, floor 1, room
        // 101 and bed 3, for example 甲男区<suffix>楼<suffix>11013.
        assertThat(student.getStr("name") + student.getStr("sex") + student.getStr("areaName") + student.getStr("louName")
                + student.getStr("floorName") + student.getStr("roomName") + student.getStr("bedName"))
                .isEqualTo("甲男区" + d.u + d.louName + "11013");
        JSONObject housemaster = get(mvc, token, "/student/no/user/information", "no", "H" + d.u).getJSONObject("data");
        assertThat(housemaster.getInt("type")).isEqualTo(1);
        // The nested list is wrapped as data so that column can read it.
        assertThat(column(JSONUtil.createObj().set("data", housemaster.getJSONArray("list")), "name")).containsExactly(d.louName);
        // The manager has no dm_mode_user row; he is found by his account and answered with his
        // nick name and the ids of the buildings in his data scope.
        JSONObject manager = get(mvc, token, "/student/no/user/information", "no", d.manager).getJSONObject("data");
        assertThat(manager.getStr("name")).isEqualTo("管" + d.u);
        assertThat(column(JSONUtil.createObj().set("data", manager.getJSONArray("list")), "id")).containsExactly(d.lou + "");
        // An empty number is refused with a message.
        assertThat(get(mvc, token, "/student/no/user/information", "no", "").getStr("msg")).isEqualTo("请入输入编号");
    }

    @Test
    @DisplayName("J29 dorm-change statistics: this year's check-ins, room changes and check-outs, in total and by month")
    void changeStatistics() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        int bed = d.bed(d.room, "1");
        int a = d.student("甲", 1);
        int b = d.student("乙", 1);
        int c = d.student("丙", 3);
        String sql = "INSERT INTO dm_student_dorm_change (student_id, type, dorm_id, create_time) VALUES (?, ?, ?, NOW())";
        // Five change rows this year on the fixture bed: type 0 three times (甲, 乙, 丙), type 2 once
        // and type 1 once.
        for (int[] row : new int[][]{{a, 0}, {b, 0}, {a, 2}, {b, 1}, {c, 0}}) {
            jdbc.update(sql, row[0], row[1], bed);
        }
        // A check-in dated 2001; it must not be counted, since the statistics cover only this
        // year.
        jdbc.update("INSERT INTO dm_student_dorm_change (student_id, type, dorm_id, create_time) VALUES (?, 0, ?, '2001-05-01')", a, bed);

        JSONObject all = get(mvc, token, "/student/change/records", "louId", d.lou + "").getJSONObject("data");
        // rzCount, bgCount and tqCount joined: 3 check-ins plus one row for each of the other two
        // types.
        assertThat(all.getStr("rzCount") + all.getStr("bgCount") + all.getStr("tqCount")).isEqualTo("311");
        // Filtering by student type 1 drops 丙 (type 3), so check-ins fall to 2, while the other
        // two rows, both from type-1 students, stay.
        JSONObject undergraduates = get(mvc, token, "/student/change/records", "louId", d.lou + "", "type", "1").getJSONObject("data");
        assertThat(undergraduates.getStr("rzCount") + undergraduates.getStr("bgCount") + undergraduates.getStr("tqCount"))
                .isEqualTo("211");
        // All of this year's rows fall in the current month and the 2001 row is left out, so
        // exactly one month entry comes back.
        JSONArray months = get(mvc, token, "/student/change/records/byMonth", "louId", d.lou + "").getJSONArray("data");
        assertThat(months).hasSize(1);
        assertThat(months.getJSONObject(0).getStr("month")).isEqualTo(DateUtil.format(new Date(), "yyyy-MM"));
        assertThat(months.getJSONObject(0).getStr("rzCount")).isEqualTo("3");
        // No student has type 4, so every count is zero rather than missing.
        JSONObject none = get(mvc, token, "/student/change/records", "louId", d.lou + "", "type", "4").getJSONObject("data");
        assertThat(none.getStr("rzCount") + none.getStr("bgCount") + none.getStr("tqCount")).isEqualTo("000");
    }

    @Test
    @DisplayName("J39 forbidden user types: save, no twice, left out of the type list and the statistics, delete")
    void forbiddenTypes() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        d.student("甲", 1);
        // 乙 has user type 6, the type this test forbids.
        d.student("乙", 6);
        // Adds one check-in row for each student whose number ends with the suffix, which here
        // means 甲 and 乙.
        String sql = "INSERT INTO dm_student_dorm_change (student_id, type, dorm_id, create_time) SELECT id, 0, ?, NOW()"
                + " FROM dm_mode_student WHERE student_number LIKE ?";
        jdbc.update(sql, d.bed(d.room, "1"), "%" + d.u);
        assertThat(post(mvc, token, "/student/user/type/forbidden/save", JSONUtil.createObj().set("type", 6).set("remark", "非编"))
                .getInt("code")).isEqualTo(200);
        // The save answers no id, so the new row's id is read back in order to delete it in the
        // finally block.
        Integer id = jdbc.queryForObject("SELECT MAX(id) FROM dm_mode_user_type_forbidden WHERE type = 6", Integer.class);
        // The forbidden type is not tied to the fixture, so the finally block removes it even when
        // an assertion fails.
        try {
            assertThat(post(mvc, token, "/student/user/type/forbidden/save", JSONUtil.createObj().set("type", 6)).getStr("msg"))
                    .isEqualTo("重复添加");
            assertThat(column(get(mvc, token, "/student/user/type/forbidden/list"), "type")).contains("6");
            // While 6 is forbidden, it is left out of the type list and the statistics, so only
            // 甲's check-in counts.
            assertThat(column(get(mvc, token, "/student/user/type/list"), "value")).contains("1", "5").doesNotContain("6");
            assertThat(get(mvc, token, "/student/change/records", "louId", d.lou + "").getJSONObject("data").getStr("rzCount"))
                    .isEqualTo("1");
        } finally {
            post(mvc, token, "/student/user/type/forbidden/del", JSONUtil.createObj().set("id", id));
        }
        // Once the row is deleted, type 6 returns to the list and 乙's check-in counts again,
        // giving 2.
        assertThat(column(get(mvc, token, "/student/user/type/list"), "value")).contains("6");
        assertThat(get(mvc, token, "/student/change/records", "louId", d.lou + "").getJSONObject("data").getStr("rzCount"))
                .isEqualTo("2");
    }

    @Test
    @DisplayName("J33 student list export: the students of a search, then by bed (all beds of a building, one college's rooms)")
    void exportStudents() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.manager(mvc, d.manager);
        int a = d.student("甲", 1);
        d.student("乙", 1);
        int bed1 = d.bed(d.room, "1");
        d.bed(d.room, "2");
        d.checkIn(a, bed1);
        // A second room shared with a student of another college: left out of the college's export.
        int other = d.insert("INSERT INTO dm_mode_school_campus_college (campus_id, name) VALUES (?, ?)", d.campus, "他院" + d.u);
        // Room 102 on the same floor, which will hold 丙 of the fixture college and 丁 of the other
        // college.
        int room2 = d.room("102");
        int c = d.student("丙", 1);
        int e = d.student("丁", 1);
        jdbc.update("UPDATE dm_mode_student SET college_id = ? WHERE id = ?", other, e);
        d.checkIn(c, d.bed(room2, "1"));
        d.checkIn(e, d.bed(room2, "2"));

        // Type 1 exports the students of a keyword search; the answer is the /upload path of the
        // workbook, which is read back through the fixture.
        String path = get(mvc, token, "/student/export", "type", "1", "keyword", d.u).getStr("data");
        List<StudentExportVo> rows = StudentJobsData.read(path, StudentExportVo.class);
        // 乙 has no bed, so his room name is empty. The search covers all four students whatever
        // their college.
        assertThat(rows).extracting(r -> r.getName() + "/" + r.getSex() + "/" + StrUtil.nullToEmpty(r.getRoomName()) + "/"
                + r.getCollegeName()).containsExactlyInAnyOrder("甲/男/101/学院" + d.u, "乙/男//学院" + d.u,
                "丙/男/102/学院" + d.u, "丁/男/102/他院" + d.u);

        // Type 2 with a building gives one row per bed, ordered by room and then bed; empty beds
        // carry no name or sex.
        rows = StudentJobsData.read(get(mvc, token, "/student/export", "type", "2", "selectLouId", d.lou + "").getStr("data"),
                StudentExportVo.class);
        assertThat(rows).extracting(r -> r.getRoomName() + "-" + r.getBedName() + ":" + StrUtil.nullToEmpty(r.getName()) + StrUtil.nullToEmpty(r.getSex()))
                .containsExactly("101-1:甲男", "101-2:", "102-1:丙男", "102-2:丁男");
        // With a college, room 102 is dropped because it holds 丁 of another college, even though 丙
        // of this college is there too. Room 101 comes with its empty bed.
        rows = StudentJobsData.read(get(mvc, token, "/student/export", "type", "2", "collegeId", d.college + "").getStr("data"),
                StudentExportVo.class);
        assertThat(rows).extracting(r -> r.getRoomName() + "-" + r.getBedName() + ":" + StrUtil.nullToEmpty(r.getName()) + StrUtil.nullToEmpty(r.getSex()))
                .containsExactly("101-1:甲男", "101-2:");
        // A search that finds nobody answers an empty path instead of a workbook.
        assertThat(get(mvc, token, "/student/export", "type", "1", "keyword", "无此人" + d.u).getStr("data")).isEmpty();
    }

    @Test
    @DisplayName("J37 archiving students: they leave their beds and the lists, one check-out record each; none chosen is refused")
    void archiveStudents() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.manager(mvc, d.manager);
        int a = d.student("甲", 1);
        int b = d.student("乙", 1);
        int bed = d.bed(d.room, "1");
        d.checkIn(a, bed);
        // Archives 甲, who is on a bed, and 乙, who is not, together under a new classification
        // name.
        JSONObject archive = JSONUtil.createObj().set("name", "2026届" + d.u).set("remark", "毕业").set("studentId", Arrays.asList(a, b));
        assertThat(post(mvc, token, "/student/student/classification", archive).getInt("code")).isEqualTo(200);

        Integer classification = jdbc.queryForObject("SELECT id FROM dm_mode_student_classification WHERE name = ?",
                Integer.class, "2026届" + d.u);
        List<Map<String, Object>> students = jdbc.queryForList(
                "SELECT state, classification_id FROM dm_mode_student WHERE id IN (?, ?)", a, b);
        // Both students end at state 0 and point to the new classification.
        assertThat(students).extracting(m -> m.get("state") + "/" + m.get("classification_id"))
                .containsExactly("0/" + classification, "0/" + classification);
        // 甲's bed is freed: its state is 0 and it holds no student.
        assertThat(jdbc.queryForMap("SELECT state, student_id FROM dm_mode_dorm WHERE id = ?", bed))
                .containsEntry("state", 0).containsEntry("student_id", null);
        // Each archived student gets one type-1 record with the archive remark. 乙 had no bed, so
        // his dorm_id is null.
        assertThat(jdbc.queryForList("SELECT student_id, type, dorm_id FROM dm_student_dorm_change WHERE student_id IN (?, ?)"
                + " AND remark = '学生归档' ORDER BY id", a, b)).extracting(m -> m.get("student_id") + "/" + m.get("type") + "/" + m.get("dorm_id"))
                .containsExactly(a + "/1/" + bed, b + "/1/null");
        // Archived students no longer appear in the student list.
        assertThat(get(mvc, token, "/student/page", "keyword", d.u).getLong("count")).isZero();
        // A request without studentId is refused.
        assertThat(post(mvc, token, "/student/student/classification", JSONUtil.createObj().set("name", "空" + d.u)).getStr("msg"))
                .isEqualTo("请选择归档学生");
    }

    @Test
    @DisplayName("J40 QR code: the code carries the program's host; the scan answers the student with his bed")
    void qrCode() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        // The answer is a data URL. The text after its first comma is the Base64 image, which is
        // decoded and read back as a QR code.
        String png = get(mvc, token, "/student/qr/code/generate").getStr("data");
        String text = QrCodeUtil.decode(ImgUtil.read(new ByteArrayInputStream(Base64.decode(StrUtil.subAfter(png, ",", false)))));
        assertThat(text).isEqualTo("http://127.0.0.1:8080/qr/code/redirect");

        int a = d.student("甲", 1);
        d.student("乙", 1);
        d.checkIn(a, d.bed(d.room, "2"));
        // The scan endpoint sits under /app and takes only the student number. Sex answers as 男,
        // and departmentName carries the college name.
        JSONObject scan = answer(mvc, MockMvcRequestBuilders.get("/app/qr/code/information").param("no", d.no("甲")))
                .getJSONObject("data");
        assertThat(scan.getStr("name") + "/" + scan.getStr("sex") + "/" + scan.getStr("campusName") + "/"
                + scan.getStr("departmentName") + "/" + scan.getStr("louName") + "/" + scan.getStr("roomName") + "/"
                + scan.getStr("bedName")).isEqualTo("甲/男/校区" + d.u + "/学院" + d.u + "/" + d.louName + "/101/2");
        // A student who is not checked in is still found, just with no room.
        JSONObject notIn = answer(mvc, MockMvcRequestBuilders.get("/app/qr/code/information").param("no", d.no("乙"))).getJSONObject("data");
        assertThat(notIn.getStr("name")).isEqualTo("乙");
        assertThat(notIn.getStr("roomName")).isNull();
        // Without the no parameter, the scan is refused with a message.
        assertThat(answer(mvc, MockMvcRequestBuilders.get("/app/qr/code/information")).getStr("msg")).isEqualTo("请入输入学号");
    }
}
