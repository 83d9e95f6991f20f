/*
 * These tests drive the housemaster endpoints through MockMvc as an admin signed in with
 * SignIn.admin, and check each result both in the JSON response and directly in the database
 * through JdbcTemplate. Test rows carry StudentJobsData's d.u suffix or a System.nanoTime staff
 * number, and the tests search by those values. manageHousemasters runs add, list, edit, building
 * lookup and delete in that order, reusing ids and staff numbers from earlier steps.
 * duplicateStaffNumber checks that a repeated staff number is refused on both add and edit.
 * importHousemasters uploads a spreadsheet of rows and then reads each stored housemaster together
 * with its building links.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.mode.ImportHousemasterVo;

import java.util.Arrays;
import java.util.Date;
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
class HousemasterJobsTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Posts the JSON body with the token through StudentJobsData.post and returns the parsed
     * response, whose code and msg fields the assertions read.
     */
    private JSONObject call(String token, String path, Object json) throws Exception {
        return StudentJobsData.post(mvc, token, path, json);
    }

    /**
     * Searches the housemaster page by keyword; the test expects a search for no to return both no
     * and no+"b".
     */
    private JSONObject page(String token, String keyword) throws Exception {
        return StudentJobsData.get(mvc, token, "/housemaster/page", "keyword", keyword);
    }

    @Test
    @DisplayName("J26 housemasters: add with two buildings, list, edit (campus-card row touched), buildings, delete")
    void manageHousemasters() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        // A second building, so that the first add links two buildings and the later edit can
        // shrink the set to one.
        int louB = d.building("乙" + d.u);
        String token = SignIn.admin(mvc);
        String no = "H" + d.u;
        JSONObject add = JSONUtil.createObj().set("name", "宿管甲").set("sex", "1").set("no", no).set("phone", "13800000001")
                .set("louIds", Arrays.asList(d.lou + "", louB + ""));
        assertThat(call(token, "/housemaster/edit", add).getInt("code")).isEqualTo(200);
        // Adds a second housemaster whose staff number starts with no and has no buildings, so
        // page(no) returns two rows; the stream below therefore has to pick the exact no.
        call(token, "/housemaster/edit", JSONUtil.createObj().set("name", "宿管乙").set("sex", "2").set("no", no + "b"));

        JSONObject page = page(token, no);
        assertThat(page.getLong("count")).isEqualTo(2);
        JSONObject first = page.getJSONArray("data").stream().map(JSONObject.class::cast)
                .filter(o -> no.equals(o.getStr("no"))).findFirst().get();
        assertThat(first.getStr("name")).isEqualTo("宿管甲");
        assertThat(first.getJSONArray("lous").toList(JSONObject.class)).extracting(o -> o.getStr("name"))
                .containsExactlyInAnyOrder(d.louName, "乙" + d.u);

        // The edit keeps one building; the @YktUpdate aspect touches the campus-card row of the staff number.
        String id = first.getStr("id");
        // The update_time of 2000 means the isAfter check further down can pass only if the edit
        // rewrote this row, which it finds by the staff number stored in student_code.
        jdbc.update("INSERT INTO dm_user_ykt (id, student_code, name, create_time, update_time) VALUES (?, ?, '宿管甲', NOW(), '2000-01-01')",
                "K" + d.u, no);
        // The same request object now carries the id, so the same /edit endpoint updates instead
        // of adding; louIds drops to building B alone.
        add.set("id", id).set("phone", "13800000009").set("louIds", Arrays.asList(louB + ""));
        assertThat(call(token, "/housemaster/edit", add).getInt("code")).isEqualTo(200);
        assertThat(jdbc.queryForObject("SELECT phone FROM dm_mode_housemaster WHERE id = ?", String.class, id)).isEqualTo("13800000009");
        assertThat(jdbc.queryForObject("SELECT update_time FROM dm_user_ykt WHERE id = ?", Date.class, "K" + d.u))
                .isAfter("2020-01-01");
        JSONArray lous = StudentJobsData.get(mvc, token, "/housemaster/details/lou", "id", id).getJSONArray("data");
        // Expects exactly building B, so the edit replaces the building links rather than adding
        // to them.
        assertThat(lous.toList(JSONObject.class)).extracting(o -> o.getStr("id")).containsExactly(louB + "");

        assertThat(call(token, "/housemaster/del", JSONUtil.createObj().set("id", id)).getInt("code")).isEqualTo(200);
        // The count falls from 2 to 1 because the "b" housemaster is still there.
        assertThat(page(token, no).getLong("count")).isEqualTo(1);
    }

    @Test
    @DisplayName("J26 a new or edited housemaster with a staff number already in use is refused with the code's message")
    void duplicateStaffNumber() throws Exception {
        String token = SignIn.admin(mvc);
        JSONObject add = JSONUtil.createObj().set("name", "宿管丙").set("sex", "1").set("no", "H" + System.nanoTime());
        call(token, "/housemaster/edit", add);
        // Posting the same object again without an id is a second add with the same staff number.
        JSONObject again = call(token, "/housemaster/edit", add);
        assertThat(again.getStr("msg")).isEqualTo("已经工号存在");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_mode_housemaster WHERE no = ?", Integer.class, add.getStr("no")))
                .isEqualTo(1);
        JSONObject other = JSONUtil.createObj().set("name", "宿管丁").set("sex", "1").set("no", "H" + System.nanoTime());
        call(token, "/housemaster/edit", other);
        // Looks up the new row's id so that the next post is an edit, which then takes the first
        // housemaster's staff number.
        other.set("id", jdbc.queryForObject("SELECT id FROM dm_mode_housemaster WHERE no = ?", String.class, other.getStr("no")));
        assertThat(call(token, "/housemaster/edit", other.set("no", add.getStr("no"))).getStr("msg")).isEqualTo("已经工号存在");
    }

    @Test
    @DisplayName("J27 housemaster import: rows saved with their buildings (either comma), a known staff number skipped")
    void importHousemasters() throws Exception {
        StudentJobsData d = new StudentJobsData(jdbc);
        int louB = d.building("乙" + d.u);
        String token = SignIn.admin(mvc);
        // A housemaster that already holds staff number A, so the first import row is skipped and
        // this row keeps sex 1 and no building links.
        jdbc.update("INSERT INTO dm_mode_housemaster (name, sex, no) VALUES ('旧宿管', '1', ?)", "A" + d.u);
        List<ImportHousemasterVo> rows = Arrays.asList(
                row("宿管一", "男", "A" + d.u, d.louName), // already there: skipped
                row("宿管二", "女", "B" + d.u, d.louName + "," + "乙" + d.u),
                row("宿管三", "男", "C" + d.u, "乙" + d.u + "，无此楼" + d.u),
                row("宿管四", null, "D" + d.u, d.louName)); // no sex given: stored as 2
        String path = StudentJobsData.upload(mvc, token, ImportHousemasterVo.class, rows);

        assertThat(call(token, "/import/importHousemaster", JSONUtil.createObj().set("file", path)).getInt("code")).isEqualTo(200);

        // LEFT JOIN keeps housemasters without links, which show null in lous; GROUP_CONCAT orders
        // the building ids, and ORDER BY no lists the A, B, C and D rows in that order.
        List<Map<String, Object>> saved = jdbc.queryForList("SELECT h.name, h.sex, GROUP_CONCAT(r.lou_id ORDER BY r.lou_id) AS lous"
                + " FROM dm_mode_housemaster h LEFT JOIN dm_mode_relationship_lou r ON r.housemaster_id = h.id"
                + " WHERE h.no LIKE ? GROUP BY h.id ORDER BY h.no", "%" + d.u);
        // The sex values read back as 1 for 男, 2 for 女 and 2 when none was given; the unknown
        // building in the third row leaves only building B.
        assertThat(saved).extracting(m -> m.get("name") + "/" + m.get("sex") + "/" + m.get("lous")).containsExactly(
                "旧宿管/1/null", "宿管二/2/" + d.lou + "," + louB, "宿管三/1/" + louB, "宿管四/2/" + d.lou);
    }

    /**
     * Builds one import row; the phone is derived from the staff number's hashCode.
     */
    private static ImportHousemasterVo row(String name, String sex, String no, String lous) {
        ImportHousemasterVo vo = new ImportHousemasterVo();
        vo.setName(name);
        vo.setSex(sex);
        vo.setNo(no);
        vo.setPhone("138" + no.hashCode());
        vo.setLouName(lous);
        return vo;
    }
}
