/*
 * Exercises the bed-allocation endpoints under /row against the real database. They count chosen
 * students and beds by sex, run the dispatch in the background, import allocations from a
 * workbook, and record progress in dm_student_check_process. Each test builds its own building,
 * floors, rooms and students through a DormChangeData instance. Because the work finishes after
 * the answer, each test waits with DormChangeData.await until progress or change rows appear, then
 * asserts on beds, students and failure sheets. Selections go out as JSON strings built by
 * checked: stageNo 1 is sent with college and building ids, and 3 with student and room ids.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.mode.AssignExportVo;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class BedAllocationJobsTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;

    /** A selection of tree nodes as the console sends it: [{"stageNo":n,"id":id}, ...]. */
    private static String checked(int stageNo, Object... ids) {
        JSONArray array = new JSONArray();
        for (Object id : ids) {
            array.add(JSONUtil.createObj().set("stageNo", stageNo).set("id", id));
        }
        return array.toString();
    }

    /**
     * Joins the answer's entries as "sex:count" pairs in answer order: two boys and one girl give
     * "1:2 2:1".
     */
    private static String counts(JSONObject answer) {
        StringBuilder text = new StringBuilder();
        answer.getJSONArray("data").toList(JSONObject.class).forEach(c -> text.append(c.getStr("sex")).append(':').append(c.getInt("count")).append(' '));
        return text.toString().trim();
    }

    @Test
    @DisplayName("J47 automatic bed allocation: count the chosen students and beds by sex, run in the background, follow its progress")
    void dispatch() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        // The bed count below expects two beds of each sex, so each of these rooms holds two beds.
        int maleRoom = d.room(d.floor("1", 1), "101", 2);
        int femaleRoom = d.room(d.floor("2", 2), "201", 2);
        // the girls' room is locked after it was chosen: the girl fails and lands in the failure sheet
        jdbc.update("UPDATE dm_mode_dorm_lou_floor_room SET locked_status = 1 WHERE id = ?", femaleRoom);
        int boy1 = d.student("江一", 1);
        int boy2 = d.student("江二", 1);
        int girl = d.student("江三", 2);
        String students = checked(1, d.collegeId);
        String beds = checked(1, d.louId);

        // The students count as two of sex 1 and one of sex 2. The beds still count two for sex 2
        // even though the girls' room is locked.
        assertThat(counts(d.post("/row/checkedStudent", JSONUtil.createObj().set("checkeds", students)))).isEqualTo("1:2 2:1");
        assertThat(counts(d.post("/row/checkedBed", JSONUtil.createObj().set("checkeds", beds)))).isEqualTo("1:2 2:2");
        String name = d.tag + "排床";
        // A code of 200 only means the run started, so the test waits below for its progress row.
        assertThat(d.post("/row/beganDispatch", JSONUtil.createObj().set("stCheckeds", students).set("bedCheckeds", beds)
                .set("customName", name)).getInt("code")).isEqualTo(200);

        String done = "SELECT COUNT(*) FROM dm_student_check_process WHERE name = ?";
        // Polls until a progress row carrying the custom name exists.
        DormChangeData.await(() -> jdbc.queryForObject(done, Integer.class, name) > 0);
        JSONObject process = d.get("/row/list/import/exception", "keyword", name).getJSONArray("data").getJSONObject(0);
        // Three students were chosen: the two boys are placed and the girl fails.
        assertThat(DormChangeData.map(process)).containsEntry("sumCount", 3).containsEntry("successCount", 2).containsEntry("failCount", 1);
        // Both boys' bed ids must be exactly the beds of the male room, and a taken bed has state
        // 1.
        assertThat(d.beds(maleRoom)).containsExactlyInAnyOrder(
                (Integer) d.studentRow(boy1).get("bed_id"), (Integer) d.studentRow(boy2).get("bed_id"));
        assertThat(d.bed(d.beds(maleRoom).get(0))).containsEntry("state", 1);
        // The failed girl keeps state 0 and no bed.
        assertThat(d.studentRow(girl)).containsEntry("state", 0).containsEntry("bed_id", null);
        assertThat(DormChangeData.sheetText(DormChangeData.file(process.getStr("address")))).contains("江三", "该房间已被锁定，无法入住");

        // The change list for this run names only the placed students, and its dorm names start
        // with the tag and a dash.
        JSONArray changes = d.get("/row/list/process/getChange", "id", process.getStr("id")).getJSONArray("data");
        assertThat(changes.toList(JSONObject.class)).extracting(c -> c.getStr("name"))
                .containsExactlyInAnyOrder("江一", "江二");
        assertThat(changes.getJSONObject(0).getStr("dormName")).startsWith(d.tag + "-");
    }

    @Test
    @DisplayName("J47 rules: nothing chosen, fewer beds than students, and the allocation detail page")
    void dispatchRules() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int room = d.room(d.floor("1", 1), "101", 1);
        int boy1 = d.student("邓一", 1);
        int boy2 = d.student("邓二", 1);
        String students = checked(3, boy1, boy2);

        // An empty selection is refused before any counting.
        assertThat(d.post("/row/checkedStudent", JSONUtil.createObj().set("checkeds", "[]")).getStr("msg")).isEqualTo("未选择");
        // One bed for two boys is refused; the message carries both numbers, beds 1 and students
        // 2.
        assertThat(d.post("/row/beganDispatch", JSONUtil.createObj().set("stCheckeds", students)
                .set("bedCheckeds", checked(3, room))).getStr("msg"))
                .isEqualTo("男生床位小于学生数量，不能完成分配。床位数：1；学生数：2");

        // the run and its detail are saved: the run's page lists the student placed and his room
        assertThat(d.post("/row/beganDispatch", JSONUtil.createObj().set("stCheckeds", checked(3, boy1))
                .set("bedCheckeds", checked(3, room)).set("customName", d.tag)).getInt("code")).isEqualTo(200);
        String done = "SELECT COUNT(*) FROM dm_student_check_process WHERE name = ?";
        DormChangeData.await(() -> jdbc.queryForObject(done, Integer.class, d.tag) > 0);
        // The assignment record found by customName supplies its id as recordsGeneratedId for the
        // detail page.
        int assign = jdbc.queryForObject("SELECT id FROM dm_mode_student_check_assign WHERE customName = ?", Integer.class, d.tag);
        JSONObject page = d.get("/row/page", "recordsGeneratedId", String.valueOf(assign));
        assertThat(page.getInt("count")).isEqualTo(1);
        assertThat(page.getJSONArray("data").toList(JSONObject.class)).extracting(r -> r.getStr("name") + r.getStr("roomNo"))
                .containsExactly("邓一101");
    }

    @Test
    @DisplayName("J48 bed allocation imported from a workbook; its progress record (import exception) is listed and deleted")
    void importAllocation() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int room = d.room(d.floor("1", 1), "101", 2);
        int a = d.student("彭一", 1);
        int b = d.student("彭二", 1);
        // Two rows are valid. The third gives b's number with another name, and the fourth asks
        // for bed 9 in a two-bed room. Both are expected in the failure sheet.
        List<AssignExportVo> rows = CollUtil.newArrayList(row(d.no(1), "彭一", "1"), row(d.no(2), "彭二", "2"),
                row(d.no(2), "别人", "2"), row(d.no(1), "彭一", "9"));
        // An empty file value is refused with the upload-required message.
        assertThat(d.post("/row/theImport", JSONUtil.createObj().set("file", "")).getStr("msg")).isEqualTo("请上传表格");

        assertThat(d.post("/row/theImport", JSONUtil.createObj().set("file", d.uploadWorkbook(AssignExportVo.class, rows)))
                .getInt("code")).isEqualTo(200);
        String changed = "SELECT COUNT(*) FROM dm_student_dorm_change WHERE student_id IN (?, ?) AND process_id IS NOT NULL";
        // The first wait is for both students' change rows linked to a process; the second is for
        // the process's failure sheet address, so the sheet read below is not read too early.
        DormChangeData.await(() -> jdbc.queryForObject(changed, Integer.class, a, b) == 2);
        int processId = (Integer) d.lastChange(a).get("process_id");
        String finished = "SELECT COUNT(*) FROM dm_student_check_process WHERE id = ? AND address IS NOT NULL";
        DormChangeData.await(() -> jdbc.queryForObject(finished, Integer.class, processId) == 1);

        List<Integer> beds = d.beds(room);
        // a lands on the room's first bed and b on its second, matching bed numbers 1 and 2 in the
        // order DormChangeData.beds gives.
        assertThat(d.studentRow(a)).containsEntry("state", 1).containsEntry("bed_id", beds.get(0));
        assertThat(d.bed(beds.get(1))).containsEntry("state", 1).containsEntry("student_id", b);
        Map<String, Object> process = jdbc.queryForMap("SELECT * FROM dm_student_check_process WHERE id = ?", processId);
        // Type 1 marks this record as an import: four rows, two placed, two failed.
        assertThat(process).containsEntry("type", 1).containsEntry("sum_count", 4).containsEntry("success_count", 2)
                .containsEntry("fail_count", 2);
        assertThat(DormChangeData.sheetText(DormChangeData.file((String) process.get("address"))))
                .contains("学号对应姓名不匹配", d.tag + "-1-101-9无法入住");

        JSONArray listed = d.get("/row/list/import/exception", "keyword", (String) process.get("name"), "length", "1000")
                .getJSONArray("data");
        assertThat(listed.toList(JSONObject.class)).extracting(p -> p.getInt("id")).contains(processId);
        // Deleting the progress record removes its row outright, as the count of zero shows.
        assertThat(d.post("/row/del/import/exception", JSONUtil.createObj().set("id", processId)).getInt("code")).isEqualTo(200);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_student_check_process WHERE id = ?", Integer.class, processId)).isZero();
    }

    private AssignExportVo row(String no, String name, String bed) {
        AssignExportVo vo = new AssignExportVo();
        vo.setStudentNumber(no);
        vo.setName(name);
        // The building name is cut from the student number's first eight characters; a shorter
        // number would make substring throw.
        vo.setLouName(no.substring(0, 8));
        vo.setFloorName("1");
        vo.setRoomName("101");
        vo.setNumber(bed);
        return vo;
    }
}
