/*
 * Tests the spreadsheet endpoints for students: new-student import, field updates, a roster check
 * against check-ins, a room-occupant lookup and delayed graduation. Each test builds its own
 * fixture with StudentJobsData and writes rows of an import VO into a workbook through
 * StudentJobsData.upload. It then posts the returned file reference to the endpoint. Results are
 * checked either in the database or by reading back the workbook the endpoint returns, where each
 * failed row carries its reason in fail or remark.
 */
package com.welsatec.app;

import static com.welsatec.app.StudentJobsData.answer;
import static com.welsatec.app.StudentJobsData.post;
import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.myimport.ImportRoomExportStudentInfoVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentDelayVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentVo;
import com.welsatec.app.pojos.vo.user.ImportVerifyStudentVo;
import com.welsatec.app.pojos.vo.user.StudentUpdateVo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

@SpringBootTest
@AutoConfigureMockMvc
class StudentImportJobsTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Sends the file reference as the file field of a JSON body. importStudent instead takes it as
     * a request parameter, so that call is built by hand.
     */
    private JSONObject postFile(String token, String path, String file) throws Exception {
        return post(mvc, token, path, JSONUtil.createObj().set("file", file));
    }

    /**
     * Fills the fields every row shares (sex 2, grade 2024, type 1). The callers vary campus,
     * number, name, college and specialty.
     */
    private static ImportStudentVo newStudent(String campus, String no, String name, String college, String specialty) {
        ImportStudentVo vo = new ImportStudentVo();
        vo.setCampusName(campus);
        vo.setStudentNumber(no);
        vo.setName(name);
        vo.setSex("2");
        vo.setCollegeName(college);
        vo.setSpecialty(specialty);
        vo.setGrade("2024");
        vo.setType("1");
        return vo;
    }

    @Test
    @DisplayName("J34 student import: new students with college, major and counselor; bad rows in the failure workbook")
    void importStudents() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        String campus = "校区" + d.u;
        d.counselor("顾问" + d.u, "1" + d.u);
        d.student("旧", 1);
        // The first row names an existing college and counselor. The second names a college and
        // specialty not yet present, which the import must create. The last three must fail: a
        // duplicate number, a blank name and an unknown campus.
        ImportStudentVo first = newStudent(campus, "N1" + d.u, "新一", "学院" + d.u, "专业" + d.u);
        first.setCounselorName("顾问" + d.u);
        first.setCounselorPhone("1" + d.u);
        List<ImportStudentVo> rows = Arrays.asList(first,
                newStudent(campus, "N2" + d.u, "新二", "新学院" + d.u, "新专业" + d.u),
                newStudent(campus, d.no("旧"), "旧", "学院" + d.u, ""),
                newStudent(campus, "N3" + d.u, "", "学院" + d.u, ""),
                newStudent("无此校区" + d.u, "N4" + d.u, "新四", "学院" + d.u, ""));
        String file = StudentJobsData.upload(mvc, token, ImportStudentVo.class, rows);

        // The data of the response is the reference to the workbook of failed rows.
        String failed = answer(mvc, MockMvcRequestBuilders.post("/import/importStudent").header("token", token).param("file", file))
                .getStr("data");
        // same is 1 when the saved specialty belongs to the saved college, which checks that a
        // newly created specialty is linked to its new college. Ordering by number puts N1 before
        // N2.
        List<Map<String, Object>> saved = jdbc.queryForList("SELECT s.name, s.sex, s.state, s.campus_id, co.name AS college,"
                + " sp.name AS specialty, sp.college_id = co.id AS same, s.counselor_name FROM dm_mode_student s"
                + " JOIN dm_mode_school_campus_college co ON co.id = s.college_id"
                + " JOIN dm_mode_school_campus_specialty sp ON sp.id = s.specialty_id WHERE s.student_number LIKE ? ORDER BY s.student_number", "N%" + d.u);
        assertThat(saved).extracting(m -> m.get("name") + "/" + m.get("sex") + "/" + m.get("state") + "/" + m.get("campus_id")
                + "/" + m.get("college") + "/" + m.get("specialty") + "/" + m.get("same") + "/" + m.get("counselor_name"))
                .containsExactly("新一/2/0/" + d.campus + "/学院" + d.u + "/专业" + d.u + "/1/顾问" + d.u,
                        "新二/2/0/" + d.campus + "/新学院" + d.u + "/新专业" + d.u + "/1/null");
        // Failed rows come back in input order, each with its reason in fail.
        assertThat(StudentJobsData.read(failed, ImportStudentVo.class)).extracting(v -> v.getStudentNumber() + ":" + v.getFail())
                .containsExactly(d.no("旧") + ":学号存在,无法重复导入", "N3" + d.u + ":姓名未填写", "N4" + d.u + ":找不到校区");
    }

    @Test
    @DisplayName("J34 student update import: fields of known numbers rewritten, campus/college/counselor by name; unknown numbers skipped")
    void importStudentUpdates() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        d.counselor("顾问" + d.u, "2" + d.u);
        int a = d.student("甲", 1);
        int b = d.student("乙", 1);
        // A second college on the fixture's campus, so the first row's change of college shows as
        // college_id equal to other.
        int other = d.insert("INSERT INTO dm_mode_school_campus_college (campus_id, name) VALUES (?, ?)", d.campus, "他院" + d.u);
        StudentUpdateVo one = new StudentUpdateVo();
        one.setNo(d.no("甲"));
        one.setName("甲新");
        one.setSex("2");
        one.setCollegeName("他院" + d.u);
        one.setGrade("2025");
        one.setPhone("13700000000");
        one.setCounselorName("顾问" + d.u);
        one.setCounselorPhone("2" + d.u);
        // The second row names a college that doesn't exist and leaves sex unset. Its name still
        // changes, but sex stays 1 and the college stays the fixture's.
        StudentUpdateVo two = new StudentUpdateVo();
        two.setNo(d.no("乙"));
        two.setName("乙新");
        two.setCollegeName("无此学院");
        // A number with no student: the update must skip it and must not create it.
        StudentUpdateVo unknown = new StudentUpdateVo();
        unknown.setNo("无" + d.u);
        unknown.setName("无");
        String file = StudentJobsData.upload(mvc, token, StudentUpdateVo.class, Arrays.asList(one, two, unknown));

        assertThat(postFile(token, "/import/student/update", file).getInt("code")).isEqualTo(200);
        assertThat(jdbc.queryForMap("SELECT name, sex, college_id, grade, phone, counselor_name FROM dm_mode_student WHERE id = ?", a))
                .containsEntry("name", "甲新").containsEntry("sex", 2).containsEntry("college_id", other)
                .containsEntry("grade", "2025").containsEntry("phone", "13700000000").containsEntry("counselor_name", "顾问" + d.u);
        assertThat(jdbc.queryForMap("SELECT name, sex, college_id FROM dm_mode_student WHERE id = ?", b))
                .containsEntry("name", "乙新").containsEntry("sex", 1).containsEntry("college_id", d.college);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_mode_student WHERE student_number = ?", Integer.class, "无" + d.u)).isZero();
        // A workbook with one empty row gives the no-data message instead of code 200.
        String empty = StudentJobsData.upload(mvc, token, StudentUpdateVo.class, Arrays.asList(new StudentUpdateVo()));
        assertThat(postFile(token, "/import/student/update", empty).getStr("msg")).isEqualTo("无法获取数据");
    }

    private static ImportVerifyStudentVo verify(String no, String name, String lou, String room) {
        ImportVerifyStudentVo vo = new ImportVerifyStudentVo();
        vo.setNo(no);
        vo.setName(name);
        vo.setLou(lou);
        vo.setRoom(room);
        return vo;
    }

    @Test
    @DisplayName("J35 roster check: each row marked in the returned workbook (match, wrong room, not in, unknown, wrong name)")
    void verifyRoster() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        int a = d.student("甲", 1);
        int b = d.student("乙", 1);
        d.student("丙", 1);
        // The first two students are checked into beds 1 and 2 of the fixture room, which the
        // expected remarks show as 101. The third student has no bed.
        d.checkIn(a, d.bed(d.room, "1"));
        d.checkIn(b, d.bed(d.room, "2"));
        // Five rows: a match, a wrong room, a student without a bed, an unknown number, and a
        // known number paired with another student's name.
        String file = StudentJobsData.upload(mvc, token, ImportVerifyStudentVo.class, Arrays.asList(
                verify(d.no("甲"), "甲", d.louName, "101"),
                verify(d.no("乙"), "乙", d.louName, "999"),
                verify(d.no("丙"), "丙", d.louName, "101"),
                verify("无" + d.u, "无", d.louName, "101"),
                verify(d.no("甲"), "乙", d.louName, "101")));

        // This endpoint takes the file in a JSON body. The returned workbook has a fixed name
        // suffix and keeps the input order, with an empty remark for a match.
        String result = answer(mvc, MockMvcRequestBuilders.post("/import/importVerifyStudent").header("token", token).contentType(MediaType.APPLICATION_JSON)
                .content(JSONUtil.createObj().set("file", file).toString())).getStr("data");
        assertThat(result).endsWith("学生房间校验结果.xlsx");
        assertThat(StudentJobsData.read(result, ImportVerifyStudentVo.class)).extracting(v -> v.getName() + ":" + StrUtil.nullToEmpty(v.getRemark()))
                .containsExactly("甲:", "乙:房间号不匹配（入住房间号：101）", "丙:学生未入住", "无:学号无法匹配（请检查学生是否录入）", "乙:姓名与学号不匹配");
    }

    private static ImportRoomExportStudentInfoVo room(String lou, String floor, String room) {
        ImportRoomExportStudentInfoVo vo = new ImportRoomExportStudentInfoVo();
        vo.setLou(lou);
        vo.setFloor(floor);
        vo.setRoom(room);
        return vo;
    }

    @Test
    @DisplayName("J36 room-occupant lookup: a room list in, the occupants of each room out; a bad row keeps its reason")
    void roomOccupants() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        // A second room, 102. The third student lives there alone.
        int room2 = d.room("102");
        int a = d.student("甲", 1);
        int b = d.student("乙", 1);
        int c = d.student("丙", 1);
        d.checkIn(a, d.bed(d.room, "1"));
        d.checkIn(b, d.bed(d.room, "2"));
        d.checkIn(c, d.bed(room2, "1"));
        // Asks for 101, 102, a room 109 that doesn't exist, and 101 with the floor left blank.
        // Each occupant becomes its own output row, so 101 yields two rows, while a bad row comes
        // back once with its reason.
        String file = StudentJobsData.upload(mvc, token, ImportRoomExportStudentInfoVo.class, Arrays.asList(
                room(d.louName, "1", "101"), room(d.louName, "1", "102"), room(d.louName, "1", "109"), room(d.louName, "", "101")));

        String result = postFile(token, "/import/room/export/student/info", file).getStr("data");
        assertThat(StudentJobsData.read(result, ImportRoomExportStudentInfoVo.class))
                .extracting(v -> v.getRoom() + "-" + StrUtil.nullToEmpty(v.getBed()) + ":" + StrUtil.nullToEmpty(v.getName())
                        + StrUtil.nullToEmpty(v.getCollegeName()) + StrUtil.nullToEmpty(v.getRemark()))
                .containsExactly("101-1:甲学院" + d.u, "101-2:乙学院" + d.u, "102-1:丙学院" + d.u,
                        "109-:无学生入住或房间信息有误", "101-:楼层未填写");
    }

    /**
     * Every import row carries the same remark, so saved rows show it instead of any older remark.
     */
    private static ImportStudentDelayVo delay(String no, String year) {
        ImportStudentDelayVo vo = new ImportStudentDelayVo();
        vo.setNo(no);
        vo.setYear(year);
        vo.setRemark("缓考");
        return vo;
    }

    @Test
    @DisplayName("J38 delayed graduation: edit (new, then rewrite), list with the student, delete; unknown number refused")
    void delayedGraduation() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        d.student("甲", 1);
        d.student("乙", 1);
        // Editing the same number twice rewrites its one record (year 1, then 2, keeping the
        // remark). The listing below therefore counts two records, not three.
        JSONObject edit = JSONUtil.createObj().set("userNo", d.no("甲")).set("year", 1).set("remark", "病假");
        post(mvc, token, "/student/user/delay/edit", edit);
        post(mvc, token, "/student/user/delay/edit", edit.set("year", 2));
        post(mvc, token, "/student/user/delay/edit", JSONUtil.createObj().set("userNo", d.no("乙")).set("year", 1));
        assertThat(post(mvc, token, "/student/user/delay/edit", JSONUtil.createObj().set("userNo", "无" + d.u).set("year", 1))
                .getStr("msg")).isEqualTo("用户不存在");

        // The keyword matches this fixture's numbers, so the count covers only its records. Each
        // row comes joined with the student's name and college.
        JSONObject list = answer(mvc, MockMvcRequestBuilders.get("/student/user/delay/list").header("token", token).param("keyword", d.u));
        assertThat(list.getLong("count")).isEqualTo(2);
        JSONObject row = list.getJSONArray("data").toList(JSONObject.class).stream()
                .filter(o -> d.no("甲").equals(o.getStr("userNo"))).findFirst().get();
        assertThat(row.getStr("userNo") + "/" + row.getInt("year") + "/" + row.getStr("remark") + "/" + row.getStr("name") + "/"
                + row.getStr("collegeName")).isEqualTo(d.no("甲") + "/2/病假/甲/学院" + d.u);

        // Deleting by the listed id leaves one record.
        post(mvc, token, "/student/user/delay/del", JSONUtil.createObj().set("id", row.getStr("id")));
        assertThat(answer(mvc, MockMvcRequestBuilders.get("/student/user/delay/list").header("token", token).param("keyword", d.u))
                .getLong("count")).isEqualTo(1);
    }

    @Test
    @DisplayName("J38 a delay takes a student out of this year's graduating list (grade + length of study + delay)")
    void delayLeavesGraduatingList() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        // Signs in as the fixture's manager account instead of admin.
        String token = SignIn.manager(mvc, d.manager);
        int a = d.student("甲", 1);
        int b = d.student("乙", 1);
        // A grade of this year minus four with four years of study makes both students graduate
        // now. In year Y, grade Y-4 plus 4 gives Y; a one-year delay moves the first student to
        // Y+1, leaving only b.
        jdbc.update("UPDATE dm_mode_student SET grade = YEAR(NOW()) - 4, educational_system = '4' WHERE id IN (?, ?)", a, b);
        String[] graduating = {"keyword", d.u, "isGraduation", "true"};
        assertThat(StudentJobsData.get(mvc, token, "/student/page", graduating).getLong("count")).isEqualTo(2);
        post(mvc, token, "/student/user/delay/edit", JSONUtil.createObj().set("userNo", d.no("甲")).set("year", 1));
        JSONObject page = StudentJobsData.get(mvc, token, "/student/page", graduating);
        assertThat(page.getJSONArray("data").toList(JSONObject.class)).extracting(o -> o.getInt("id")).containsExactly(b);
        // The page shows educational_system 4 followed by a unit character rather than the bare
        // number.
        assertThat(page.getJSONArray("data").getJSONObject(0).getStr("educationalSystem")).isEqualTo("4年");
    }

    @Test
    @DisplayName("J38 delayed-graduation import: a deleted row restored, a new row saved; missing year and unknown student fail")
    void importDelays() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        String token = SignIn.admin(mvc);
        d.student("甲", 1);
        d.student("乙", 1);
        // An older, soft-deleted delay for the first student. The import must restore it
        // (is_deleted 0) and rewrite its year and remark, not add a second row.
        jdbc.update("INSERT INTO dm_user_delay (user_no, year, remark, is_deleted) VALUES (?, 1, '旧', 1)", d.no("甲"));
        String file = StudentJobsData.upload(mvc, token, ImportStudentDelayVo.class, Arrays.asList(
                delay(d.no("甲"), "2"), delay(d.no("乙"), "1"), delay(d.no("丙"), ""), delay("无" + d.u, "1")));

        String failed = postFile(token, "/import/student/delay", file).getStr("data");
        // Matched by number suffix, so only this fixture's rows are counted, in any order.
        assertThat(jdbc.queryForList("SELECT user_no, year, remark, is_deleted FROM dm_user_delay WHERE user_no LIKE ?",
                "%" + d.u)).extracting(m -> m.get("user_no") + "/" + m.get("year") + "/" + m.get("remark") + "/" + m.get("is_deleted"))
                .containsExactlyInAnyOrder(d.no("乙") + "/1/缓考/0", d.no("甲") + "/2/缓考/0");
        assertThat(StudentJobsData.read(failed, ImportStudentDelayVo.class)).extracting(v -> v.getNo() + ":" + v.getFail())
                .containsExactly(d.no("丙") + ":年限未填写", "无" + d.u + ":用户不存在");
    }
}
