/*
 * Tests the mobile check flow of a housemaster: the check-in and room-change records of his
 * building are listed, opened, confirmed with photos and notes, exported and counted. Setup goes
 * through DormChangeData with the admin token. A manager row linked to the building then signs in
 * on the app, and every app call carries that token through app and save. Each save sends one
 * check record; the change row's status turns to "1" once the record count the change needs is
 * reached.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.img.ImgUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

@SpringBootTest
@AutoConfigureMockMvc
class CheckVerifyJobsTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Sends a request with the housemaster's app token instead of the admin token that
     * DormChangeData uses.
     */
    private JSONObject app(String token, MockHttpServletRequestBuilder request) throws Exception {
        return Api.call(mvc, request, token);
    }

    /**
     * Each call sends one check record with sort 1 for the change id, with a note and an optional
     * photo path.
     */
    private JSONObject save(String token, Object changeId, String argument, String photo) throws Exception {
        JSONObject verify = JSONUtil.createObj().set("argument", argument).set("photograph", photo).set("sort", 1);
        return app(token, MockMvcRequestBuilders.post("/app/check/verify/save").contentType(MediaType.APPLICATION_JSON)
                .content(JSONUtil.createObj().set("id", changeId).set("verifyList", new JSONArray().put(verify)).toString()));
    }

    @Test
    @DisplayName("J49 the housemaster verifies check-ins of his building on mobile: list, detail, photos, status, export, statistics")
    void verify() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int floor = d.floor("1", 1);
        int from = d.room(floor, "101", 2);
        int to = d.room(floor, "102", 2);
        int a = d.placed(from, "宋一", 1);
        int b = d.placed(from, "宋二", 1);
        // b moves from 101 to 102, so there are three changes: two check-ins to 101 and b's room
        // change.
        d.post("/student/accommodation/adjustment", JSONUtil.createObj().set("id", b).set("roomId", to).set("outText", "调宿"));
        Object checkIn = d.lastChange(a).get("id");
        Object adjustment = d.lastChange(b).get("id");
        // The phone is "139" followed by the tag's seven digits, so it differs between runs.
        String phone = "139" + d.tag.substring(1);
        // is_super is 0, so the manager sees only the buildings linked in auth_manage_lou, here
        // this test's building alone.
        int manager = d.insert("INSERT INTO auth_manager (account, nick_name, phone, is_super) VALUES (?, ?, ?, 0)", d.tag, "宿管" + d.tag, phone);
        d.insert("INSERT INTO auth_manage_lou (manager_id, lou_id) VALUES (?, ?)", manager, d.louId);
        String token = SignIn.app(mvc, phone, "宿管" + d.tag);

        // A page length of 50 is enough to return all three records in one page.
        JSONArray list = app(token, MockMvcRequestBuilders.get("/app/check/verify/list").param("length", "50"))
                .getJSONArray("data");
        assertThat(list.toList(JSONObject.class)).extracting(r -> r.getStr("title"))
                .containsExactlyInAnyOrder("宋一 入住 " + d.tag + "101", "宋二 入住 " + d.tag + "101",
                        "宋二 由" + d.tag + "101调宿至 " + d.tag + "102");
        JSONObject info = app(token, MockMvcRequestBuilders.get("/app/check/verify/info").param("id", adjustment.toString()))
                .getJSONObject("data");
        assertThat(DormChangeData.map(info)).containsEntry("checkType", "调宿").containsEntry("studentName", "宋二")
                .containsEntry("title", "宋二 由" + d.tag + "101调宿至 " + d.tag + "102");

        // An 800x600 JPEG is uploaded; saving it as a check photo must produce a thumbnail next to
        // the file.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImgUtil.write(image, "jpg", jpg);
        String photo = d.upload("room.jpg", jpg.toByteArray());
        assertThat(save(token, checkIn, "床铺已核对", photo).getInt("code")).isEqualTo(200);
        // One record is enough to confirm a check-in; status is stored as the string "1".
        assertThat(jdbc.queryForObject("SELECT status FROM dm_student_dorm_change WHERE id = ?", String.class, checkIn)).isEqualTo("1");
        // The thumbnail path is the photo's path with ".jpg" replaced by ".thumbnail.jpg".
        assertThat(new File(DormChangeData.file(photo).getPath().replace(".jpg", ".thumbnail.jpg"))).exists();
        // The admin-side explain endpoint returns the saved check records with their note and
        // photo path.
        JSONArray explain = d.get("/check/inquire/explain", "id", checkIn.toString()).getJSONArray("data");
        assertThat(DormChangeData.map(explain.getJSONObject(0))).containsEntry("argument", "床铺已核对").containsEntry("photograph", photo);

        // a room change is confirmed only with its second check record
        save(token, adjustment, "原房间已清空", null);
        // After the first record the room change's status is still NULL.
        assertThat(jdbc.queryForObject("SELECT status FROM dm_student_dorm_change WHERE id = ?", String.class, adjustment)).isNull();
        save(token, adjustment, "新房间已入住", null);
        assertThat(jdbc.queryForObject("SELECT status FROM dm_student_dorm_change WHERE id = ?", String.class, adjustment)).isEqualTo("1");
        // Change id 0 matches no record and is refused with "编号有误".
        assertThat(save(token, 0, "无", null).getStr("msg")).isEqualTo("编号有误");

        // The export is filtered to status 1, so the workbook holds the confirmed check-in and its
        // note.
        String export = app(token, MockMvcRequestBuilders.get("/app/check/verify/list/export").param("status", "1")).getStr("data");
        assertThat(DormChangeData.sheetText(DormChangeData.file(export))).contains("宋一 入住 " + d.tag + "101", "床铺已核对");
        JSONObject statistics = app(token, MockMvcRequestBuilders.get("/app/change/statistics").param("louId", String.valueOf(d.louId)))
                .getJSONObject("data");
        // Counts for this building: two check-ins, no check-outs and one room change.
        assertThat(DormChangeData.map(statistics)).containsEntry("liveCount", 2).containsEntry("outCount", 0).containsEntry("adjustableCount", 1);
    }
}
