/*
 * Checks inspection points from three sides. The admin adds, pages and deletes points and builds
 * templates with scheduling rules. An inspector adds a point of his own from the phone. A workbook
 * import turns lines into building or floor points and sends back the lines it could not use.
 * point() and row() build the request bodies and import lines that these tests share.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.groups.Tuple.tuple;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.dto.investigate.InspectQuestVo;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class InspectionPointJobsTest extends InspectionJobsBase {

    InspectionRows.Site site;

    @BeforeEach
    void setUp() {
        site = rows.site();
    }

    /**
     * A point is a building point (type 1) when floor is null and a floor point (type 2)
     * otherwise.
     */
    private JSONObject point(String title, int lou, Integer floor) throws Exception {
        return rows.post(token, "/app/record/inspect/quest/edit", JSONUtil.createObj().set("title", title + rows.u)
                .set("louId", lou).set("floorId", floor).set("type", floor == null ? 1 : 2));
    }

    private List<String> titles(JSONObject page) {
        return page.getJSONArray("data").stream().map(o -> JSONUtil.parseObj(o).getStr("title")).toList();
    }

    @Test
    @DisplayName("J72 inspection points per building and floor; templates and their rules with names filled in")
    void pointsAndTemplates() throws Exception {
        point("楼门", site.louA, null);
        point("走廊", site.louA, site.floorA);
        point("大厅", site.louB, null);
        String page = "/app/record/inspect/quest/page";
        // Building A has 楼门 and 走廊; B's 大厅 is left out.
        JSONObject ofA = rows.get(token, page, "louId", site.louA, "length", -1);
        assertThat(ofA.getLong("count")).isEqualTo(2);
        assertThat(titles(ofA)).containsExactlyInAnyOrder("楼门" + rows.u, "走廊" + rows.u);
        // Adding floorId narrows the list to the floor point 走廊.
        assertThat(titles(rows.get(token, page, "louId", site.louA, "floorId", site.floorA))).containsExactly("走廊" + rows.u);
        // Whichever point the page lists first is deleted, leaving A with 1.
        rows.post(token, "/app/record/inspect/quest/del", JSONUtil.createObj().set("id", ofA.getJSONArray("data").getJSONObject(0).getStr("id")));
        assertThat(rows.get(token, page, "louId", site.louA).getLong("count")).isEqualTo(1);
        // A point without a title is refused.
        assertThat(rows.post(token, "/app/record/inspect/quest/edit", JSONUtil.createObj().set("louId", site.louA).set("type", 1))
                .getStr("msg")).isEqualTo("请输入标题");

        // The template refers to point ids 1 and 2 as a comma list.
        rows.post(token, "/app/record/inspect/quest/template/edit", JSONUtil.createObj().set("title", "模板" + rows.u).set("questIds", "1,2"));
        String template = rows.get(token, "/app/record/inspect/quest/template/list", "keyword", rows.u)
                .getJSONArray("data").getJSONObject(0).getStr("id");
        // The rule ties the template to user 1 and the inspector.
        rows.post(token, "/app/record/inspect/quest/template/date/edit", JSONUtil.createObj().set("name", "周一" + rows.u)
                .set("templateId", template).set("userIds", List.of(1, site.inspector)));
        JSONObject rule = rows.get(token, "/app/record/inspect/quest/template/date/list", "keyword", rows.u)
                .getJSONArray("data").getJSONObject(0);
        // The rule's entry carries the template title and the user ids and names joined by commas
        // in the given order, with user 1 shown as 管理员.
        assertThat(rule.getStr("templateTitle")).isEqualTo("模板" + rows.u);
        assertThat(rule.getStr("userIds")).isEqualTo("1," + site.inspector);
        assertThat(rule.getStr("userName")).isEqualTo("管理员," + site.inspectorName);

        // Deleting the template also drops its rule from the rule list.
        rows.post(token, "/app/record/inspect/quest/template/del", JSONUtil.createObj().set("id", template));
        assertThat(rows.get(token, "/app/record/inspect/quest/template/list", "keyword", rows.u).getLong("count")).isZero();
        assertThat(rows.get(token, "/app/record/inspect/quest/template/date/list", "keyword", rows.u).getLong("count")).isZero();
    }

    @Test
    @DisplayName("J72 an inspector adds a point on the phone and sees his points of a task; wrong task or no building refused")
    void pointsOnThePhone() throws Exception {
        // The task's period_id of 77 is expected to reach the point row, as checked below.
        int quest = rows.insert("dm_mode_investigate_period_quest", "period_id", 77, "name", "任务" + rows.u, "is_deleted", 0);
        String app = rows.appToken(site.inspectorName);
        JSONObject body = JSONUtil.createObj().set("questId", quest).set("title", "晾衣区" + rows.u).set("louId", site.louA)
                .set("louName", "A" + rows.u).set("floorId", site.floorA).set("floorName", "1");
        assertThat(rows.post(app, "/app/record/inspect/user/save", body).getInt("code")).isEqualTo(200);

        JSONObject mine = rows.get(app, "/app/record/get/inspect/quest/user", "questId", quest, "louId", site.louA)
                .getJSONArray("data").getJSONObject(0);
        assertThat(mine.getStr("title")).isEqualTo("晾衣区" + rows.u);
        // With a floor given, the point is stored as a floor point (type 2) and is not yet
        // inspected.
        assertThat(mine.getInt("type")).isEqualTo(2);
        assertThat(mine.getInt("isInspect")).isZero();
        // The point's row takes the period 77 from the task and the inspector as its user.
        assertThat(rows.count("SELECT COUNT(*) FROM dm_mode_inspect_quest_user WHERE quest_id = ? AND period_id = '77' AND user_id = ?",
                quest, site.inspector)).isEqualTo(1);

        // body is reused with only questId changed, and task -1 is refused.
        assertThat(rows.post(app, "/app/record/inspect/user/save", body.set("questId", "-1")).getStr("msg")).isEqualTo("任务id有误");
        // Listing without louId is refused.
        assertThat(rows.get(app, "/app/record/get/inspect/quest/user", "questId", quest).getStr("msg")).isEqualTo("需要楼id");
    }

    private InspectQuestVo row(String name, String lou, String floor) {
        InspectQuestVo vo = new InspectQuestVo();
        // An empty name becomes null, so that import line has no name.
        vo.setName(name.isEmpty() ? null : name + rows.u);
        vo.setLou(lou);
        vo.setFloor(floor);
        vo.setRemark("导入");
        return vo;
    }

    @Test
    @DisplayName("J72 points import: a found floor gives a floor point, else a building point; bad rows come back; no rows refused")
    void importPoints() throws Exception {
        String lou = "A" + rows.u;
        // Four lines: floor 1 exists in A and gives a floor point, floor 9 does not and gives a
        // building point, and an unknown building and a nameless line both fail.
        String file = rows.uploadWorkbook(token, InspectQuestVo.class, List.of(row("门厅", lou, "1"), row("天台", lou, "9"),
                row("车棚", "无此楼" + rows.u, null), row("", lou, null)));
        JSONObject answer = rows.post(token, "/import/inspect/quest", JSONUtil.createObj().set("file", file));

        // The answer is a workbook of the failed lines with their reasons, in input order.
        assertThat(InspectionRows.readWorkbook(answer.getStr("data"), InspectQuestVo.class))
                .extracting(InspectQuestVo::getLou, InspectQuestVo::getFail)
                .containsExactly(tuple("无此楼" + rows.u, "楼栋不存在"), tuple(lou, "查寝点名称未填写"));
        // Only the two good lines become points of A, written as title:type:floor:building, with
        // '-' for no floor.
        assertThat(jdbc.queryForList("SELECT CONCAT(title, ':', type, ':', IFNULL(floor_id, '-'), ':', lou_name) FROM dm_mode_inspect_quest"
                + " WHERE lou_id = ? ORDER BY id", String.class, site.louA))
                .containsExactly("门厅" + rows.u + ":2:" + site.floorA + ":" + lou, "天台" + rows.u + ":1:-:" + lou);
        // An empty workbook is refused.
        assertThat(rows.post(token, "/import/inspect/quest", JSONUtil.createObj().set("file", rows.uploadWorkbook(token, InspectQuestVo.class, List.of())))
                .getStr("msg")).isEqualTo("无法获取数据");
    }
}
