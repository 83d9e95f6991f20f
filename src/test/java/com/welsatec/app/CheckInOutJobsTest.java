/*
 * Integration tests for dormitory check-in and check-out, run in the full Spring context with
 * MockMvc and checked straight in the database through JdbcTemplate. Each test makes a fresh
 * DormChangeData, whose random tag gives it its own campus, building, floors, rooms and students,
 * and then calls the endpoints with the admin token. Results are read back from the bed rows, the
 * student rows and the newest dorm-change record. Generated Word forms and workbooks are checked
 * by their text. Students are placed first, because each check-out, batch or import step needs
 * occupied beds.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.myimport.ImportCheckOutVo;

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
class CheckInOutJobsTest {

    /**
     * Requests run through the web layer in-process, so JSON answers are read without a running
     * server.
     */
    @Autowired
    MockMvc mvc;
    /**
     * Sets up rows the endpoints can't make, such as locks and cleared paths, and reads the bed,
     * student and change rows the answers don't return.
     */
    @Autowired
    JdbcTemplate jdbc;

    @Test
    @DisplayName("J41 check-in: the student takes the room's first free bed; the Word check-in form names him and the room")
    void checkIn() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        // Floor "1" has sex 1 (male) and room 101 gets two free beds numbered 1 and 2, so the two
        // check-ins below fill it.
        int room = d.room(d.floor("1", 1), "101", 2);
        // Both are male to match the floor; their student numbers come out as tag+1 and tag+2 from
        // the helper's counter, which is why d.no(1) names this student below.
        int first = d.student("张一", 1);
        int second = d.student("张二", 1);

        // The check-in sends the reason "新生入住", which must appear on the generated form.
        JSONObject answer = d.checkIn(room, first);
        assertThat(answer.getInt("code")).isEqualTo(200);
        d.checkIn(room, second);

        // Beds are read ordered by id, which is their insert order 1..2, so index 0 is bed 1, the
        // first free bed the first student should take.
        List<Integer> beds = d.beds(room);
        assertThat(d.bed(beds.get(0))).containsEntry("state", 1).containsEntry("student_id", first);
        assertThat(d.bed(beds.get(1))).containsEntry("state", 1).containsEntry("student_id", second);
        assertThat(d.studentRow(first)).containsEntry("state", 1).containsEntry("bed_id", beds.get(0));
        // The type 0 change record points at the taken bed through dorm_id and keeps the same
        // upload path that the answer's data gives.
        Map<String, Object> change = d.lastChange(first);
        assertThat(change).containsEntry("type", 0).containsEntry("dorm_id", beds.get(0))
                .containsEntry("path", answer.getStr("data"));
        // The room label joins the area name (tag + "园区"), the building name (the tag) and the
        // room with its bed count.
        assertThat(DormChangeData.documentText(DormChangeData.file(answer.getStr("data"))))
                .contains("学生入住单", "张一", d.no(1), d.tag + "园区 " + d.tag + " 101（2人间）", "新生入住");
    }

    @Test
    @DisplayName("J41 rules: reason required, floor sex, other residents' sex, already placed, locked room")
    void checkInRules() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        // Floor 1 is male, with room 101; floor 2 is mixed (sex 3) and holds an open room and a
        // room that is locked next.
        int maleRoom = d.room(d.floor("1", 1), "101", 2);
        int mixedFloor = d.floor("2", 3);
        int mixedRoom = d.room(mixedFloor, "201", 2);
        int lockedRoom = d.room(mixedFloor, "202", 2);
        // The lock is set in SQL because locked rooms refuse check-ins; the room stays empty,
        // which is what the lock refusal below needs.
        jdbc.update("UPDATE dm_mode_dorm_lou_floor_room SET locked_status = 1 WHERE id = ?", lockedRoom);
        int boy = d.student("李一", 1);
        int girl = d.student("李二", 2);

        // The call sends no outText, so the endpoint asks for a check-in reason and places no one.
        assertThat(d.post("/bed/update/studentId", JSONUtil.createObj().set("id", maleRoom).set("studentId", boy))
                .getStr("msg")).isEqualTo("请输入入住原因");
        // the building has a male and a mixed floor (sex type 3); the male floor refuses a girl
        assertThat(d.checkIn(maleRoom, girl).getStr("msg")).isEqualTo("学生性别不符，无法入住");
        // The boy goes into the mixed room first, so the girl's attempt there meets a resident of
        // the other sex.
        assertThat(d.checkIn(mixedRoom, boy).getInt("code")).isEqualTo(200);
        // a mixed floor takes either sex, but not into a room where a boy lives
        assertThat(d.checkIn(mixedRoom, girl).getStr("msg")).isEqualTo("该学生性别与房间中其他学生性别不符");
        // The boy already lives in the mixed room, so a second check-in is refused even though the
        // male room has free beds.
        assertThat(d.checkIn(maleRoom, boy).getStr("msg")).isEqualTo("学生已入住");
        // The locked room is empty and on the mixed floor, so neither sex rule stands against her;
        // the answer names the lock.
        assertThat(d.checkIn(lockedRoom, girl).getStr("msg")).isEqualTo("房间已被锁定，无法操作，请先到房间管理进行解锁");
        // Each refusal above left her unplaced: state 0 and no bed.
        assertThat(d.studentRow(girl)).containsEntry("state", 0).containsEntry("bed_id", null);
    }

    @Test
    @DisplayName("J42 check-out of one student frees the bed the check-in took; the Word check-out form; another student may take it")
    void checkOutOne() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        // Female floor with a one-bed room; placed checks the first student in and fills it.
        int room = d.room(d.floor("1", 2), "301", 1);
        int first = d.placed(room, "王一", 2);
        int second = d.student("王二", 2);
        int bed = d.beds(room).get(0);
        // the room is full: the second student finds no free bed and is not placed
        assertThat(d.checkIn(room, second).getStr("msg")).isEqualTo("学生信息有误");

        // A call with neither type nor outText is refused with a request for a check-out
        // explanation.
        assertThat(d.post("/bed/cancel/studentId", JSONUtil.createObj().set("id", first)).getStr("msg")).isEqualTo("需要退寝说明");
        // type is stored as the change's quit_type and printed as the check-out type on the form.
        JSONObject answer = d.post("/bed/cancel/studentId", JSONUtil.createObj().set("id", first).set("type", "毕业离校")
                .set("outText", "毕业"));
        assertThat(answer.getInt("code")).isEqualTo(200);
        assertThat(d.bed(bed)).containsEntry("state", 0).containsEntry("student_id", null);
        assertThat(d.studentRow(first)).containsEntry("state", 0).containsEntry("bed_id", null);
        // The check-out is logged as type 1 against the bed it freed, with the same path as the
        // answer.
        assertThat(d.lastChange(first)).containsEntry("type", 1).containsEntry("dorm_id", bed)
                .containsEntry("quit_type", "毕业离校").containsEntry("path", answer.getStr("data"));
        assertThat(DormChangeData.documentText(DormChangeData.file(answer.getStr("data"))))
                .contains("学生退宿单", "王一", d.tag + " 301", "退宿类型：毕业离校");
        // not living anywhere any more
        assertThat(d.post("/bed/cancel/studentId", JSONUtil.createObj().set("id", first).set("type", "毕业离校"))
                .getStr("msg")).isEqualTo("学生信息有误");

        // The freed bed is the room's only bed, so the student refused earlier now lands in it.
        assertThat(d.checkIn(room, second).getInt("code")).isEqualTo(200);
        assertThat(d.bed(bed)).containsEntry("student_id", second);
    }

    @Test
    @DisplayName("J42 batch check-out frees every listed student's bed; a locked room stops the batch")
    void checkOutBatch() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int floor = d.floor("1", 1);
        // Room 101 has two beds for a and b; room 102 has one bed for c.
        int room = d.room(floor, "101", 2);
        int lockedRoom = d.room(floor, "102", 1);
        int a = d.placed(room, "赵一", 1);
        int b = d.placed(room, "赵二", 1);
        // c is placed before the lock is set, since a locked room refuses check-ins.
        int c = d.placed(lockedRoom, "赵三", 1);
        jdbc.update("UPDATE dm_mode_dorm_lou_floor_room SET locked_status = 1 WHERE id = ?", lockedRoom);

        // Both ids are in the unlocked room; outText is stored as the remark of each change
        // record.
        assertThat(d.post("/bed/check/outDormByIds", JSONUtil.createObj().set("ids", CollUtil.newArrayList(a, b))
                .set("outText", "批量退宿")).getInt("code")).isEqualTo(200);
        for (int bed : d.beds(room)) {
            assertThat(d.bed(bed)).containsEntry("state", 0).containsEntry("student_id", null);
        }
        assertThat(d.lastChange(b)).containsEntry("type", 1).containsEntry("remark", "批量退宿");
        // A batch with a student from a locked room is refused, and c stays checked in with state
        // 1.
        assertThat(d.post("/bed/check/outDormByIds", JSONUtil.createObj().set("ids", CollUtil.newArrayList(c)))
                .getStr("msg")).isEqualTo("房间已被锁定，无法操作，请先到房间管理进行解锁");
        assertThat(d.studentRow(c)).containsEntry("state", 1);
    }

    @Test
    @DisplayName("J43 check-out of a whole room, floor and building")
    void checkOutRoomFloorBuilding() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int floor1 = d.floor("1", 1);
        int floor2 = d.floor("2", 1);
        int room1 = d.room(floor1, "101", 2);
        int room2 = d.room(floor1, "102", 1);
        int room3 = d.room(floor2, "201", 1);
        // Two students are in room1, one is in room2 (both on floor 1) and one is in room3 on
        // floor 2, so each wider check-out reaches someone the narrower one left.
        int[] students = {d.placed(room1, "孙一", 1), d.placed(room1, "孙二", 1), d.placed(room2, "孙三", 1), d.placed(room3, "孙四", 1)};

        // Room check-out sets its residents to state 2, not the 0 of a single check-out;
        // students[2] in room2 stays at 1.
        assertThat(d.post("/dormitory/room/retreat", JSONUtil.createObj().set("id", room1).set("outText", "房间退宿"))
                .getInt("code")).isEqualTo(200);
        assertThat(d.studentRow(students[0])).containsEntry("state", 2).containsEntry("bed_id", null);
        assertThat(d.studentRow(students[1])).containsEntry("state", 2);
        assertThat(d.studentRow(students[2])).containsEntry("state", 1);
        assertThat(d.lastChange(students[1])).containsEntry("type", 1).containsEntry("remark", "房间退宿");

        // Floor 1 still holds room2's student; floor 2 is untouched, so students[3] keeps state 1.
        d.post("/dormitory/floor/retreat", JSONUtil.createObj().set("id", floor1).set("outText", "楼层退宿"));
        assertThat(d.studentRow(students[2])).containsEntry("state", 2);
        assertThat(d.studentRow(students[3])).containsEntry("state", 1);

        // Building check-out reaches the last student; afterwards the v_dorm view must show no bed
        // of the building occupied or holding a student.
        d.post("/dormitory/lou/retreat", JSONUtil.createObj().set("id", d.louId).set("outText", "楼栋退宿"));
        assertThat(d.studentRow(students[3])).containsEntry("state", 2);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM v_dorm WHERE lou_id = ? AND (state = 1 OR student_id IS NOT NULL)",
                Integer.class, d.louId)).isZero();
        assertThat(d.lastChange(students[3])).containsEntry("remark", "楼栋退宿");
    }

    @Test
    @DisplayName("J44 check-outs imported from a workbook; rows that fail come back in a failure sheet")
    void importCheckOuts() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        // Female floor with three beds; a and b take two of them and c is never placed.
        int room = d.room(d.floor("1", 2), "101", 3);
        int a = d.placed(room, "周一", 2);
        int b = d.placed(room, "周二", 2);
        int c = d.student("周三", 2);
        // The rows are a with a reason, b without one, the unplaced c, and a's number under a
        // wrong name; the last two should fail.
        List<ImportCheckOutVo> rows = CollUtil.newArrayList(
                row(d.no(1), "周一", "转学"), row(d.no(2), "周二", null),
                row(d.no(3), "周三", null), row(d.no(1), "别人", null));
        // EasyPOI writes the workbook from the import's own row class, and the upload gives back
        // its path.
        String file = d.uploadWorkbook(ImportCheckOutVo.class, rows);

        // The import takes the uploaded path as a form parameter, not a JSON body, so the raw
        // request builder is used.
        JSONObject answer = d.call(org.springframework.test.web.servlet.request.MockMvcRequestBuilders
                .post("/import/importStudentDel").param("file", file));
        assertThat(answer.getInt("code")).isEqualTo(200);
        // Like room check-outs, the import sets state 2 and clears the bed.
        assertThat(d.studentRow(a)).containsEntry("state", 2).containsEntry("bed_id", null);
        assertThat(d.studentRow(b)).containsEntry("state", 2);
        assertThat(d.lastChange(a)).containsEntry("type", 1).containsEntry("remark", "转学");
        // A row without a reason gets the default remark "导入表格退宿".
        assertThat(d.lastChange(b)).containsEntry("remark", "导入表格退宿");
        for (int bed : d.beds(room)) {
            assertThat(d.bed(bed)).containsEntry("state", 0).containsEntry("student_id", null);
        }
        // The answer's data is the failure workbook: c's row ("学生未入住") and the wrong-name row
        // ("学号跟姓名不匹配") appear, and b's successful row does not.
        String failures = DormChangeData.sheetText(DormChangeData.file(answer.getStr("data")));
        assertThat(failures).contains("学生未入住", "学号跟姓名不匹配", "别人").doesNotContain("周二");
        assertThat(d.studentRow(c)).containsEntry("state", 0);
    }

    /**
     * Builds one import row; a null reason leaves the cell empty, which makes the import use its
     * default remark.
     */
    private static ImportCheckOutVo row(String no, String name, String reason) {
        ImportCheckOutVo vo = new ImportCheckOutVo();
        vo.setNo(no);
        vo.setName(name);
        vo.setReason(reason);
        return vo;
    }

    @Test
    @DisplayName("J53 missing check-in, check-out and room-change documents are made again in the background")
    void syncDocuments() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int floor = d.floor("1", 1);
        // Room 101 has one bed and room 102 has two, so 102 has room for a after b is placed.
        int from = d.room(floor, "101", 1);
        int to = d.room(floor, "102", 2);
        int a = d.placed(from, "吴一", 1);
        int b = d.placed(to, "吴二", 1);
        // a moves from 101 to 102, then b is checked out, so the four change rows in id order are
        // two check-ins, a's room change and b's check-out.
        d.post("/student/accommodation/adjustment", JSONUtil.createObj().set("id", a).set("roomId", to).set("outText", "调宿"));
        d.post("/bed/cancel/studentId", JSONUtil.createObj().set("id", b).set("type", "退学"));
        // Clearing the paths makes all four records lack a document, which is what the sync looks
        // for.
        jdbc.update("UPDATE dm_student_dorm_change SET path = NULL WHERE student_id IN (?, ?)", a, b);

        // The sync answers at once and rebuilds the documents in the background, so the test polls
        // afterwards.
        assertThat(d.post("/check/sync/document", JSONUtil.createObj()).getInt("code")).isEqualTo(200);
        String sql = "SELECT COUNT(*) FROM dm_student_dorm_change WHERE student_id IN (?, ?) AND path IS NULL";
        // await stops after 300 polls of 200 ms without failing; on a timeout the assertions below
        // fail instead.
        DormChangeData.await(() -> jdbc.queryForObject(sql, Integer.class, a, b) == 0);

        List<Map<String, Object>> changes = jdbc.queryForList(
                "SELECT type, path FROM dm_student_dorm_change WHERE student_id IN (?, ?) ORDER BY id", a, b);
        // Ordering by id gives types 0, 0, 2, 1, as traced above.
        assertThat(changes).extracting(m -> m.get("type")).containsExactly(0, 0, 2, 1);
        assertThat(DormChangeData.documentText(DormChangeData.file((String) changes.get(0).get("path"))))
                .contains("学生入住单", "吴一", d.tag + " 101（1人间）");
        // The room-change form names the old room and the new one with its bed count.
        assertThat(DormChangeData.documentText(DormChangeData.file((String) changes.get(2).get("path"))))
                .contains("学生调宿单", "原住宿舍：" + d.tag + "园区 " + d.tag + " 101", "调入宿舍：" + d.tag + "园区 " + d.tag + " 102（2人间）");
        assertThat(DormChangeData.documentText(DormChangeData.file((String) changes.get(3).get("path"))))
                .contains("学生退宿单", "吴二", d.tag + " 102");
    }
}
