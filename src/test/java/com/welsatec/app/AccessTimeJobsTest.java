/*
 * Drives the manager endpoints for access time slots, holiday slot settings, slot-to-building
 * links and people bound to slots, plus the two workbook imports that bind and unbind people. It
 * checks both the JSON answers and the rows left in as_device_time, as_device_time_config,
 * as_device_time_user, as_device_user and dm_user_ykt. Each test seeds what it needs, either
 * through the edit endpoints or by inserting rows directly, with names ending in `u`, which the
 * keyword searches and the cleanup match on. Live slots are capped at ten, so the after-each hook
 * must soft-delete this test's slots before the next test counts them.
 */
package com.welsatec.app;

import static com.welsatec.app.AccessRows.call;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.myimport.ImportTimeUserVo;
import com.welsatec.app.pojos.vo.user.DelUserTimeVo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Access time slots, holiday slot settings, slots given to buildings (J78) and the people bound to slots (J79).
 */
class AccessTimeJobsTest extends AccessTestBase {

    /** At most ten live slots are allowed: the slots a test made are deleted after it. */
    @AfterEach
    void deleteSlots() {
        // Marks rows deleted instead of removing them; the live count the cap is tested against
        // only counts is_deleted = 0, so these rows stop counting. The pattern matches every slot
        // name ending in u, including those made by slotRow and the renamed one in timeSlots.
        jdbc.update("UPDATE as_device_time SET is_deleted = 1 WHERE name LIKE ?", "%" + u);
    }

    /**
     * Adds a slot through the edit endpoint with no id, a fixed out-time, open flag 1 and matching
     * flag 0, so two slots made here differ only by name and inTime. It returns the whole answer
     * so that callers can read code or msg.
     */
    private JSONObject slot(String name, String inTime) throws Exception {
        return postJson("/manager/as/device/time/edit", JSONUtil.createObj().set("name", name).set("inTime", inTime)
                .set("outTime", "06:00-22:00").set("isOpen", 1).set("isMatching", 0));
    }

    /**
     * queryForObject throws when no live row or more than one has the name, so a failed add shows
     * up here rather than later.
     */
    private String slotId(String name) {
        return jdbc.queryForObject("SELECT id FROM as_device_time WHERE name = ? AND is_deleted = 0", String.class, name);
    }

    /** A slot written straight into the table, with its number. */
    private String slotRow(String name, int sznNo) {
        // Skips the edit endpoint and its checks, so a test can place a slot with a chosen szn_no,
        // including 0. The cfg is the name itself, which has no semicolons and so cannot equal a
        // cfg the endpoint builds. Appending "" turns the value rows.insert returns into the
        // String id the endpoints and queries take.
        return rows.insert("as_device_time", "name", name, "szn_no", sznNo, "cfg", name) + "";
    }

    @Test
    @DisplayName("J78 time slots: added with their config and number, given to buildings, listed, edited, deleted")
    void timeSlots() throws Exception {
        int lou1 = rows.lou(null, "A" + u, 1);
        int lou2 = rows.lou(null, "B" + u, 2);
        // A slot numbered 0 is placed before the live count is taken, so the count includes it.
        slotRow("基" + u, 0);
        int before = jdbc.queryForObject("SELECT COUNT(*) FROM as_device_time WHERE is_deleted = 0", Integer.class);
        // The first slot added gets szn_no equal to the live count taken just before it: with 3
        // live slots, early is numbered 3.
        assertThat(slot("早X" + u, "05:00-" + u).getInt("code")).isEqualTo(200);
        assertThat(slot("晚X" + u, "07:00-" + u).getInt("code")).isEqualTo(200);
        String early = slotId("早X" + u);
        String late = slotId("晚X" + u);
        // cfg joins inTime, outTime, isOpen and isMatching with semicolons, e.g. "05:00-" + u +
        // ";06:00-22:00;1;0".
        assertThat(rows.row("SELECT cfg, szn_no FROM as_device_time WHERE id = ?", early))
                .containsEntry("cfg", "05:00-" + u + ";06:00-22:00;1;0").containsEntry("szn_no", before);

        postJson("/manager/as/time/lou/save", JSONUtil.createObj().set("timeId", early).set("louIds", Arrays.asList(lou1, lou2)));
        postJson("/manager/as/time/lou/save", JSONUtil.createObj().set("timeId", late).set("louIds", Arrays.asList(lou1, lou2)));
        // Saving a slot's buildings replaces its list instead of adding to it: late first gets
        // both buildings and then only lou2, and the page below shows just B for it.
        postJson("/manager/as/time/lou/save", JSONUtil.createObj().set("timeId", late).set("louIds", Arrays.asList(lou2)));
        // The keyword "X" + u matches both slots; the assertions expect the early slot first, each
        // with its building names in order.
        JSONObject page = call(mvc, get("/manager/as/device/time/page").param("keyword", "X" + u).header("token", token));
        assertThat(page.getInt("count")).isEqualTo(2);
        JSONArray slots = page.getJSONArray("data");
        assertThat(slots.getJSONObject(0).getStr("name")).isEqualTo("早X" + u);
        assertThat(names(slots.getJSONObject(0).getJSONArray("list"))).containsExactly("A" + u, "B" + u);
        assertThat(names(slots.getJSONObject(1).getJSONArray("list"))).containsExactly("B" + u);

        // An edit carrying an id updates the row in place: both name and cfg are rewritten, and
        // the swapped flags show up as ";0;1" at the end of cfg.
        postJson("/manager/as/device/time/edit", JSONUtil.createObj().set("id", late).set("name", "夜X" + u)
                .set("inTime", "07:00-" + u).set("outTime", "06:00-22:00").set("isOpen", 0).set("isMatching", 1));
        assertThat(rows.row("SELECT name, cfg FROM as_device_time WHERE id = ?", late))
                .containsEntry("name", "夜X" + u).containsEntry("cfg", "07:00-" + u + ";06:00-22:00;0;1");
        assertThat(postJson("/manager/as/device/time/del", JSONUtil.createObj().set("id", early)).getInt("code")).isEqualTo(200);
        assertThat(call(mvc, get("/manager/as/device/time/page").param("keyword", "X" + u).header("token", token)).getInt("count"))
                .isEqualTo(1);
        // a slot added after a delete does not take a number still in use
        slot("再X" + u, "09:00-" + u);
        // If late was numbered before + 1, numbering by live count alone would give the new slot
        // before + 1 again once early is gone, which would clash with late.
        assertThat(rows.row("SELECT szn_no FROM as_device_time WHERE id = ?", slotId("再X" + u)).get("szn_no"))
                .isNotEqualTo(rows.row("SELECT szn_no FROM as_device_time WHERE id = ?", late).get("szn_no"));
    }

    /**
     * Keeps the array's order, so containsExactly checks order as well as content.
     */
    private List<String> names(JSONArray list) {
        return list.stream().map(o -> ((JSONObject) o).getStr("name")).collect(Collectors.toList());
    }

    @Test
    @DisplayName("J78 a slot is refused with a repeated config, past ten slots, or with fields missing or out of range")
    void slotEditRefusals() throws Exception {
        slot("甲" + u, "05:00-" + u);
        // The same inTime with the fixed outTime and flags gives the same cfg, so a second slot is
        // refused even under a different name.
        assertThat(slot("乙" + u, "05:00-" + u).getStr("msg")).isEqualTo("时段配置重复");
        // A body with no name is refused with the name-required message.
        assertThat(postJson("/manager/as/device/time/edit", JSONUtil.createObj().set("inTime", "1").set("outTime", "2")
                .set("isOpen", 1).set("isMatching", 1)).getStr("msg")).isEqualTo("需要名称");
        // isOpen 2 is refused because the flags may not exceed 1.
        assertThat(postJson("/manager/as/device/time/edit", JSONUtil.createObj().set("name", "丙" + u).set("inTime", "1")
                .set("outTime", "2").set("isOpen", 2).set("isMatching", 1)).getStr("msg")).isEqualTo("不能大于1");

        // Tops the table up to ten live slots with direct rows numbered from the live count to 9:
        // with 4 live slots, six rows numbered 4 to 9 are added. When ten or more are already
        // live, the loop adds none.
        int live = jdbc.queryForObject("SELECT COUNT(*) FROM as_device_time WHERE is_deleted = 0", Integer.class);
        for (int i = live; i < 10; i++) {
            slotRow("满" + i + u, i);
        }
        // The add through the endpoint would be the eleventh live slot, so it is refused with the
        // maximum-ten message.
        assertThat(slot("丁" + u, "09:00-" + u).getStr("msg")).isEqualTo("最大为10个");
    }

    @Test
    @DisplayName("J78 a slot is not deleted when unknown, when it is slot number 0, or while users are bound to it")
    void slotDeleteRefusals() throws Exception {
        String zero = slotRow("零" + u, 0);
        String bound = slotRow("绑" + u, 3);
        // A device-user row whose szn_time holds the bound slot's id is enough for the delete
        // below to refuse.
        jdbc.update("INSERT INTO as_device_user (id, device_id, user_no, szn_time) VALUES (?, '1', ?, ?)", "1_" + u, u, bound);
        // The id "0" gets its own message, which differs from the one for a real slot numbered 0.
        assertThat(postJson("/manager/as/device/time/del", JSONUtil.createObj().set("id", "0")).getStr("msg")).isEqualTo("时段编号有误");
        assertThat(postJson("/manager/as/device/time/del", JSONUtil.createObj().set("id", zero)).getStr("msg")).isEqualTo("此时段不可删除");
        assertThat(postJson("/manager/as/device/time/del", JSONUtil.createObj().set("id", bound)).getStr("msg"))
                .isEqualTo("此时段绑定了用户无法删除");
        // Both refused slots must still be live after the three refusals.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM as_device_time WHERE id IN (?, ?) AND is_deleted = 0", Integer.class,
                zero, bound)).isEqualTo(2);
    }

    @Test
    @DisplayName("J78 holiday slot settings: added, edited, listed newest first, deleted")
    void holidaySettings() throws Exception {
        String time = slotRow("假" + u, 4);
        postJson("/manager/as/device/time/config/edit", JSONUtil.createObj().set("name", "国庆" + u).set("startDate", "2026-10-01")
                .set("endDate", "2026-10-07").set("timeId", time));
        postJson("/manager/as/device/time/config/edit", JSONUtil.createObj().set("name", "元旦" + u).set("startDate", "2027-01-01")
                .set("endDate", "2027-01-03").set("timeId", time));
        String id = jdbc.queryForObject("SELECT id FROM as_device_time_config WHERE name = ?", String.class, "国庆" + u);
        // This edit carries only id and endDate; the listing below shows that timeId is kept.
        postJson("/manager/as/device/time/config/edit", JSONUtil.createObj().set("id", id).set("endDate", "2026-10-08"));

        // length 2 limits the page to the two newest settings. Newest first puts the one created
        // second at index 0.
        JSONArray page = call(mvc, get("/manager/as/device/time/config/page").param("length", "2").header("token", token))
                .getJSONArray("data");
        assertThat(names(page)).containsExactly("元旦" + u, "国庆" + u);
        assertThat(page.getJSONObject(1).getStr("endDate")).isEqualTo("2026-10-08");
        assertThat(page.getJSONObject(1).getStr("timeId")).isEqualTo(time);

        postJson("/manager/as/device/time/config/del", JSONUtil.createObj().set("id", id));
        // After the delete, the page no longer lists the deleted setting but still lists the other
        // one.
        assertThat(names(call(mvc, get("/manager/as/device/time/config/page").param("length", "2").header("token", token))
                .getJSONArray("data"))).doesNotContain("国庆" + u).contains("元旦" + u);
    }

    @Test
    @DisplayName("J79 people bound to a slot: bound, listed with their bed, unbound (their device slot reset, their card touched)")
    void boundPeople() throws Exception {
        String time = slotRow("时段" + u, 5);
        int lou = rows.lou(null, "楼" + u, 1);
        rows.student("a" + u, "甲" + u, rows.bed(lou, "1"));
        rows.student("b" + u, "乙" + u, rows.bed(lou, "2"));
        // Person a's device row is seeded with szn_time 5, this slot's number. The card row below
        // gets an old update_time, so any later touch can be detected.
        jdbc.update("INSERT INTO as_device_user (id, device_id, user_no, szn_time) VALUES (?, '1', ?, 5)", "1_a" + u, "a" + u);
        jdbc.update("INSERT INTO dm_user_ykt (id, student_code, update_time) VALUES (?, ?, '2020-01-01')", "k" + u, "a" + u);

        postJson("/manager/as/device/time/user/edit", JSONUtil.createObj().set("timeId", time)
                .set("userNoList", Arrays.asList("a" + u, "b" + u)));
        JSONObject page = call(mvc, get("/manager/as/device/time/user/page").param("id", time).header("token", token));
        assertThat(page.getInt("count")).isEqualTo(2);
        // Person a is found by studentNumber because the order of the data array is not asserted.
        JSONObject a = page.getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(o -> o.getStr("studentNumber").equals("a" + u)).findFirst().get();
        assertThat(a.getStr("name")).isEqualTo("甲" + u);
        assertThat(a.getStr("louNo")).isEqualTo("楼" + u);
        // The bed made with "1" on this building is expected to show as room 101.
        assertThat(a.getStr("roomNo")).isEqualTo("101");
        assertThat(a.getStr("timeName")).isEqualTo("时段" + u);

        // Unbinding uses the timeUserId the page returned, not the person's number.
        postJson("/manager/as/device/time/user/del", JSONUtil.createObj().set("ids", Arrays.asList(a.getStr("timeUserId"))));
        assertThat(call(mvc, get("/manager/as/device/time/user/page").param("id", time).header("token", token))
                .getJSONArray("data").getJSONObject(0).getStr("studentNumber")).isEqualTo("b" + u);
        // After unbinding, a's device row goes from szn_time 5 to 0, and his card's update_time is
        // moved past the old value seeded above; the SQL comparison comes back as 1 when true.
        assertThat(rows.row("SELECT szn_time FROM as_device_user WHERE id = ?", "1_a" + u)).containsEntry("szn_time", 0);
        assertThat(jdbc.queryForObject("SELECT update_time > '2020-01-02' FROM dm_user_ykt WHERE id = ?", Integer.class, "k" + u))
                .isEqualTo(1);
    }

    @Test
    @DisplayName("J79 a person keeps one binding: binding him again moves it to the new slot; an unknown binding is not unbound")
    void oneBindingEach() throws Exception {
        String first = slotRow("一" + u, 6);
        String second = slotRow("二" + u, 7);
        rows.student("a" + u, "甲", null);
        postJson("/manager/as/device/time/user/edit", JSONUtil.createObj().set("timeId", first).set("userNoList", Arrays.asList("a" + u)));
        // The first binding is marked deleted directly, so the next bind finds only a deleted row
        // for this person.
        jdbc.update("UPDATE as_device_time_user SET is_deleted = 1 WHERE user_no = ?", "a" + u);
        postJson("/manager/as/device/time/user/edit", JSONUtil.createObj().set("timeId", second).set("userNoList", Arrays.asList("a" + u)));
        // Exactly one row remains, now pointing at the second slot and live: the old row is moved
        // and revived rather than a new row added.
        assertThat(jdbc.queryForList("SELECT CONCAT(time_id, '/', is_deleted) FROM as_device_time_user WHERE user_no = ?",
                String.class, "a" + u)).containsExactly(second + "/0");
        // An unknown binding id "0" is refused instead of being ignored.
        assertThat(postJson("/manager/as/device/time/user/del", JSONUtil.createObj().set("ids", Arrays.asList("0"))).getStr("msg"))
                .isEqualTo("编号有误");
    }

    @Test
    @DisplayName("J79 workbook bind: slot names 'prefix-name', numbers split by either comma; bad rows come back in a failure sheet")
    void workbookBind() throws Exception {
        String time = slotWithStudents(8);
        // The first two rows bind a, b and c, splitting on the ASCII comma and on the full-width
        // comma. The failure sheet is expected to hold four messages in this order: a name with no
        // prefix, a prefix with an unknown slot name, mixed comma kinds in one cell, and an
        // unreadable student number.
        List<ImportTimeUserVo> sheet = Arrays.asList(timeUser("A-时段" + u, "a" + u + ",b" + u), timeUser("B-时段" + u, "c" + u + "，x" + u),
                timeUser("时段" + u, "a" + u), timeUser("A-无此时段" + u, "a" + u), timeUser("A-时段" + u, "a" + u + ",b" + u + "，c" + u),
                timeUser("A-时段" + u, "x" + u));
        String path = AccessRows.upload(mvc, token, ImportTimeUserVo.class, sheet);

        // The import answers with the upload path of its failure workbook in data, which
        // AccessRows.sheet reads back.
        String fails = postJson("/import/time/user", JSONUtil.createObj().set("file", path)).getStr("data");
        assertThat(jdbc.queryForList("SELECT user_no FROM as_device_time_user WHERE time_id = ? AND is_deleted = 0", String.class, time))
                .containsExactlyInAnyOrder("a" + u, "b" + u, "c" + u);
        assertThat(AccessRows.sheet(fails, ImportTimeUserVo.class).stream().map(ImportTimeUserVo::getFail)).containsExactly(
                "时段名称不正确", "时段名称有误", "时段名称为A-时段" + u + "的人员名字不能同时存在中英文逗号", "无法识别学号，请检查表格是否存在特殊字符");
    }

    /** A slot "时段u" with this number, and students au, bu and cu. */
    private String slotWithStudents(int sznNo) {
        // Adds students numbered a, b and c followed by u, named a, b and c.
        for (String no : new String[]{"a", "b", "c"}) {
            rows.student(no + u, no, null);
        }
        return slotRow("时段" + u, sznNo);
    }

    private ImportTimeUserVo timeUser(String name, String no) {
        ImportTimeUserVo vo = new ImportTimeUserVo();
        vo.setName(name);
        vo.setNo(no);
        return vo;
    }

    @Test
    @DisplayName("J79 workbook unbind by slot name and number; unknown slots, students and bindings come back in a failure sheet")
    void workbookUnbind() throws Exception {
        String time = slotWithStudents(9);
        // a and b are bound first so that the import has bindings to remove.
        postJson("/manager/as/device/time/user/edit", JSONUtil.createObj().set("timeId", time)
                .set("userNoList", Arrays.asList("a" + u, "b" + u)));
        // a is unbound through the prefixed slot name and b through the plain name. The last three
        // rows fail, and c, a real student with no binding, gets the same message as an unknown
        // slot.
        List<DelUserTimeVo> sheet = Arrays.asList(delUser("A-时段" + u, "a" + u), delUser("时段" + u, "b" + u),
                delUser("无此时段" + u, "a" + u), delUser("时段" + u, "x" + u), delUser("时段" + u, "c" + u));
        String path = AccessRows.upload(mvc, token, DelUserTimeVo.class, sheet);

        String fails = postJson("/import/del/user/time", JSONUtil.createObj().set("file", path)).getStr("data");
        // Both bindings are gone, so the prefixed and the plain slot names each reached the same
        // slot.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM as_device_time_user WHERE time_id = ? AND is_deleted = 0", Integer.class, time))
                .isZero();
        assertThat(AccessRows.sheet(fails, DelUserTimeVo.class).stream().map(DelUserTimeVo::getFail))
                .containsExactly("时段不存在", "学生信息有误", "时段不存在");
    }

    /**
     * DelUserTimeVo carries the slot name in its time field.
     */
    private DelUserTimeVo delUser(String time, String no) {
        DelUserTimeVo vo = new DelUserTimeVo();
        vo.setTime(time);
        vo.setNo(no);
        return vo;
    }
}
