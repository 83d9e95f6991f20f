/*
 * Tests room adjustment, bulk adjustment import, the dorm-change history with its export and
 * status import, and rollback, each on its own DormChangeData set of floors, rooms and students.
 * Every test changes rows through the program's endpoints, then checks the student, bed and change
 * rows directly with JdbcTemplate, and reads any returned file (a Word form or a workbook of
 * failures) from the path given in the answer's data. adjust is the shared single-move call; the
 * history test also builds a second MockMvc for the export. Order matters inside the tests,
 * because each step starts from the beds left by the one before.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.dto.ImportAdjustmentVo;
import com.welsatec.app.pojos.vo.check.ImportCheckInVo;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@SpringBootTest
@AutoConfigureMockMvc
class RoomAdjustJobsTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    WebApplicationContext context;

    /**
     * Posts one move: the student id, the target room and the reason text that must later appear
     * as the record's remark.
     */
    private JSONObject adjust(DormChangeData d, int studentId, int roomId) throws Exception {
        return d.post("/student/accommodation/adjustment", JSONUtil.createObj().set("id", studentId).set("roomId", roomId)
                .set("outText", "换到新房间"));
    }

    @Test
    @DisplayName("J45 room adjustment: the student moves to the new room's free bed, the old bed is freed; the Word form names both rooms")
    void adjustment() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int floor = d.floor("1", 1);
        int from = d.room(floor, "101", 1);
        // Room 102 has two beds; b fills the first, so the move must land a in the second, newBed.
        int to = d.room(floor, "102", 2);
        int a = d.placed(from, "陈一", 1);
        int b = d.placed(to, "陈二", 1);
        int oldBed = d.beds(from).get(0);
        int newBed = d.beds(to).get(1);

        JSONObject answer = adjust(d, a, to);
        assertThat(answer.getInt("code")).isEqualTo(200);
        assertThat(d.studentRow(a)).containsEntry("state", 1).containsEntry("bed_id", newBed);
        assertThat(d.bed(newBed)).containsEntry("state", 1).containsEntry("student_id", a);
        assertThat(d.bed(oldBed)).containsEntry("state", 0).containsEntry("student_id", null);
        // An adjustment is recorded as type 2 with dorm_id set to the new bed and to_dorm_id set
        // to the bed left behind.
        assertThat(d.lastChange(a)).containsEntry("type", 2).containsEntry("dorm_id", newBed)
                .containsEntry("to_dorm_id", oldBed).containsEntry("remark", "换到新房间");
        assertThat(DormChangeData.documentText(DormChangeData.file(answer.getStr("data"))))
                .contains("学生调宿单", "陈一", "原住宿舍：" + d.tag + "园区 " + d.tag + " 101",
                        "调入宿舍：" + d.tag + "园区 " + d.tag + " 102（2人间）");
    }

    @Test
    @DisplayName("J45 rules: unknown or unplaced student, floor sex, full room, locked target room")
    void adjustmentRules() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int male = d.floor("1", 1);
        int female = d.floor("2", 2);
        int boyRoom = d.room(male, "101", 1);
        int lockedRoom = d.room(male, "102", 1);
        jdbc.update("UPDATE dm_mode_dorm_lou_floor_room SET locked_status = 1 WHERE id = ?", lockedRoom);
        int girlRoom = d.room(female, "201", 1);
        int boy = d.student("林一", 1);
        int girl = d.student("林二", 2);

        // Id 0 matches no student; this case and the unplaced one are checked before anyone is
        // checked in, which they require.
        assertThat(adjust(d, 0, girlRoom).getStr("msg")).isEqualTo("找不到学生");
        assertThat(adjust(d, boy, boyRoom).getStr("msg")).isEqualTo("学生未入住");
        d.checkIn(boyRoom, boy);
        d.checkIn(girlRoom, girl);
        // The boy has sex 1 and the target floor sex 2, so the move is refused.
        assertThat(adjust(d, boy, girlRoom).getStr("msg")).isEqualTo("学生性别不符，无法入住");
        assertThat(adjust(d, boy, lockedRoom).getStr("msg")).isEqualTo("去往房间已被锁定，无法操作，请先到房间管理进行解锁");
        int boy2 = d.student("林三", 1);
        int boyRoom2 = d.room(male, "103", 1);
        d.checkIn(boyRoom2, boy2);
        // Room 101 has one bed, already taken by the boy, so no free bed is left.
        assertThat(adjust(d, boy2, boyRoom).getStr("msg")).isEqualTo("没有有空床位");
        // A refused move leaves the student in his original bed.
        assertThat(d.studentRow(boy2)).containsEntry("bed_id", d.beds(boyRoom2).get(0));
    }

    @Test
    @DisplayName("J46 room adjustments imported from a workbook; failed rows come back with their reason")
    void importAdjustments() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int male = d.floor("1", 1);
        // The source room has three beds for the three students; the target has two.
        int from = d.room(male, "101", 3);
        int to = d.room(male, "102", 2);
        d.room(d.floor("2", 2), "201", 2);
        int a = d.placed(from, "何一", 1);
        int b = d.placed(from, "何二", 1);
        int c = d.placed(from, "何三", 1);
        List<Integer> fromBeds = d.beds(from);
        List<Integer> toBeds = d.beds(to);
        // Rows one and two fit 102's two free beds; row three names a room 109 that was never
        // created, and row four a room on the female floor, so both of those rows must fail.
        List<ImportAdjustmentVo> rows = CollUtil.newArrayList(
                row(d.no(1), "何一", d.tag, "1", "102"), row(d.no(2), "何二", d.tag, "1", "102"),
                row(d.no(3), "何三", d.tag, "1", "109"), row(d.no(3), "何三", d.tag, "2", "201"));

        JSONObject answer = d.post("/import/ImportAdjustment", JSONUtil.createObj().set("file", d.uploadWorkbook(ImportAdjustmentVo.class, rows)));
        assertThat(answer.getInt("code")).isEqualTo(200);
        // The beds are filled in row order: a gets the first free bed and b the second.
        assertThat(d.studentRow(a)).containsEntry("bed_id", toBeds.get(0));
        assertThat(d.studentRow(b)).containsEntry("bed_id", toBeds.get(1));
        assertThat(d.bed(toBeds.get(1))).containsEntry("student_id", b).containsEntry("state", 1);
        assertThat(d.bed(fromBeds.get(0))).containsEntry("student_id", null).containsEntry("state", 0);
        assertThat(d.lastChange(a)).containsEntry("type", 2).containsEntry("to_dorm_id", fromBeds.get(0))
                .containsEntry("remark", "批量调宿");
        // The failure workbook carries both reasons and leaves out the rows that succeeded.
        assertThat(DormChangeData.sheetText(DormChangeData.file(answer.getStr("data"))))
                .contains(d.tag + "-1-109无法入住", "学生性别与入住楼层类型不相匹配").doesNotContain("何一");
        // Both of c's rows failed, so he stays in his original room.
        assertThat(jdbc.queryForObject("SELECT room_id FROM dm_mode_dorm WHERE student_id = ?", Integer.class, c)).isEqualTo(from);
    }

    private static ImportAdjustmentVo row(String no, String name, String lou, String floor, String room) {
        ImportAdjustmentVo vo = new ImportAdjustmentVo();
        vo.setStudentNumber(no);
        vo.setName(name);
        vo.setLouName(lou);
        vo.setFloorName(floor);
        vo.setRoomName(room);
        return vo;
    }

    @Test
    @DisplayName("J50 dorm-change history: list, export, and import of the confirmation status")
    void history() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int floor = d.floor("1", 2);
        int from = d.room(floor, "101", 2);
        int to = d.room(floor, "102", 2);
        int a = d.placed(from, "郑一", 2);
        int b = d.placed(from, "郑二", 2);
        // After one adjustment and one check-out there are four records: the two initial
        // check-ins, the move and the check-out.
        adjust(d, a, to);
        d.post("/bed/cancel/studentId", JSONUtil.createObj().set("id", b).set("type", "退学").set("outText", "退学"));

        JSONObject page = d.get("/check/inHistoryPage", "keyword", d.tag, "length", "20");
        JSONArray records = page.getJSONArray("data");
        assertThat(page.getInt("count")).isEqualTo(4);
        // The newest record comes first, so the expected order runs from b's check-out back to a's
        // check-in.
        assertThat(records.toList(JSONObject.class)).extracting(r -> r.getStr("type") + r.getStr("stName") + r.getStr("room") + r.getStr("bed"))
                .containsExactly("退宿郑二1012", "调宿郑一1021", "入住郑二1012", "入住郑一1011");
        assertThat(DormChangeData.map(records.getJSONObject(0))).containsEntry("coName", d.tag + "计算机学院").containsEntry("status", "否")
                .containsEntry("lou", d.tag).containsEntry("studentNo", d.no(2));
        // Filtering by type 2 leaves only the single adjustment.
        assertThat(d.get("/check/inHistoryPage", "keyword", d.tag, "type", "2").getInt("count")).isEqualTo(1);

        // the workbook is written to the response before the method's own answer, which then cannot
        // follow it (a servlet container logs that, the download is already sent): drop it here
        MockMvc download = MockMvcBuilders.webAppContextSetup(context).addFilter((request, response, chain) -> {
            // Only a ServletException whose root cause is the expected write failure is swallowed;
            // anything else still fails the test.
            try {
                chain.doFilter(request, response);
            } catch (ServletException e) {
                assertThat(e).hasRootCauseInstanceOf(HttpMessageNotWritableException.class);
            }
        }).build();
        byte[] xls = download.perform(MockMvcRequestBuilders.get("/check/export/inHistoryPage").header("token", d.token).param("keyword", d.tag))
                .andReturn().getResponse().getContentAsByteArray();
        ImportParams params = new ImportParams();
        // One title row, then one head row, matching the layout of the exported workbook.
        params.setTitleRows(1);
        params.setHeadRows(1);
        List<ImportCheckInVo> rows = ExcelImportUtil.importExcel(new ByteArrayInputStream(xls), ImportCheckInVo.class, params);
        assertThat(rows).extracting(ImportCheckInVo::getStName).containsExactly("郑二", "郑一", "郑二", "郑一");
        // The first three rows are confirmed with a remark; the fourth is marked not confirmed.
        for (int i = 0; i < 3; i++) {
            rows.get(i).setStatus("是");
            rows.get(i).setOutText("已确认" + i);
        }
        rows.get(3).setStatus("否");

        JSONObject answer = d.post("/check/import/check/status", JSONUtil.createObj().set("file", d.uploadWorkbook(ImportCheckInVo.class, rows)));
        assertThat(answer.getInt("code")).isEqualTo(200);
        Map<String, Object> confirmed = jdbc.queryForMap("SELECT status, remark FROM dm_student_dorm_change WHERE id = ?", rows.get(0).getId());
        // A confirmation is stored as status "1", with the row's text as its remark.
        assertThat(confirmed).containsEntry("status", "1").containsEntry("remark", "已确认0");
        assertThat(DormChangeData.sheetText(DormChangeData.file(answer.getStr("data")))).contains("确认信息未修改");
        // The row marked not confirmed keeps a null status, and the failure sheet reports its
        // message.
        assertThat(jdbc.queryForObject("SELECT status FROM dm_student_dorm_change WHERE id = ?", String.class, rows.get(3).getId())).isNull();
    }

    @Test
    @DisplayName("J51 rolling back a room change and a check-out restores the beds; a taken bed or unknown id is refused")
    void rollback() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int floor = d.floor("1", 1);
        int from = d.room(floor, "101", 1);
        int to = d.room(floor, "102", 1);
        int a = d.placed(from, "冯一", 1);
        int b = d.student("冯二", 1);
        int oldBed = d.beds(from).get(0);
        int newBed = d.beds(to).get(0);
        adjust(d, a, to);
        // The id of the adjustment record, needed to roll it back.
        int adjustment = (Integer) d.lastChange(a).get("id");

        assertThat(d.post("/check/check/backspace", JSONUtil.createObj().set("id", adjustment)).getInt("code")).isEqualTo(200);
        assertThat(d.studentRow(a)).containsEntry("state", 1).containsEntry("bed_id", oldBed);
        assertThat(d.bed(oldBed)).containsEntry("student_id", a).containsEntry("state", 1);
        assertThat(d.bed(newBed)).containsEntry("student_id", null).containsEntry("state", 0);
        // A successful rollback deletes the change record itself.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_student_dorm_change WHERE id = ?", Integer.class, adjustment)).isZero();

        d.post("/bed/cancel/studentId", JSONUtil.createObj().set("id", a).set("type", "休学"));
        int checkOut = (Integer) d.lastChange(a).get("id");
        d.checkIn(from, b);
        // b now sleeps in a's old bed, so rolling back a's check-out is refused.
        assertThat(d.post("/check/check/backspace", JSONUtil.createObj().set("id", checkOut)).getStr("msg")).isEqualTo("原有床位已住人，无法回退");
        d.post("/bed/cancel/studentId", JSONUtil.createObj().set("id", b).set("type", "休学"));
        // Once b has moved out, the same rollback succeeds.
        assertThat(d.post("/check/check/backspace", JSONUtil.createObj().set("id", checkOut)).getInt("code")).isEqualTo(200);
        assertThat(d.studentRow(a)).containsEntry("state", 1).containsEntry("bed_id", oldBed);
        assertThat(d.bed(oldBed)).containsEntry("student_id", a);
        // The record was removed by the rollback before, so its id is now rejected.
        assertThat(d.post("/check/check/backspace", JSONUtil.createObj().set("id", checkOut)).getStr("msg")).isEqualTo("变更记录id有误");
    }
}
