/*
 * Drives the equipment, equipment-record and document routes end to end with the token and rows
 * that this class inherits from InspectionJobsBase, checking the JSON pages and, for one delete,
 * the table itself. setUp takes a site before each test, and the equipment helper places each new
 * item on that site's campus, building A and floor A, so the expected addresses and building names
 * follow from those ids. Every name carries the rows.u suffix, so keyword searches for rows.u and
 * the byName lookup see only this test's rows. The import tests build a workbook from VO rows,
 * upload it, post its path to an import route and read the failure sheet that the answer points
 * to.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.mode.ImportDocumentVo;
import com.welsatec.app.pojos.vo.mode.ImportEquipmentVo;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class EquipmentDocumentJobsTest extends InspectionJobsBase {

    /**
     * Taken fresh before each test; its campus, louA/floorA and louB/floorB ids are what the saved
     * equipment and the expected addresses are compared with.
     */
    InspectionRows.Site site;

    @BeforeEach
    void setUp() {
        site = rows.site();
    }

    /**
     * Builds a body for /equipment/edit on the site's campus, building A and floor A; address may
     * be null, and the test then expects the page to build an address from the place names
     * instead.
     */
    private JSONObject equipment(String name, String address, int status) {
        return JSONUtil.createObj().set("name", name + rows.u).set("campusId", site.campus).set("louId", site.louA)
                .set("floorId", site.floorA).set("address", address).set("status", status);
    }

    /**
     * Matches the base name plus the rows.u suffix; Optional.get throws when nothing matches,
     * which fails the test.
     */
    private JSONObject byName(JSONArray list, String name) {
        return list.stream().map(JSONUtil::parseObj).filter(o -> o.getStr("name").equals(name + rows.u)).findFirst().get();
    }

    @Test
    @DisplayName("J91 equipment: two items listed with their place, details, inspection records kept and deleted")
    void equipment() throws Exception {
        rows.post(token, "/equipment/edit", equipment("灭火器", null, 0));
        rows.post(token, "/equipment/edit", equipment("烟感", "走廊", 1));

        JSONObject page = rows.get(token, "/equipment/page", "keyword", rows.u);
        assertThat(page.getLong("count")).isEqualTo(2);
        JSONObject extinguisher = byName(page.getJSONArray("data"), "灭火器");
        // With no address saved, the page joins the place names with "--": campus 校区 plus suffix,
        // building A plus suffix, and floor 1.
        assertThat(extinguisher.getStr("address")).isEqualTo("校区" + rows.u + "--A" + rows.u + "--1");
        assertThat(byName(page.getJSONArray("data"), "烟感").getStr("address")).isEqualTo("走廊");
        // Filtering by status 1 must leave only the 烟感 item, the one saved with status 1.
        assertThat(rows.get(token, "/equipment/page", "keyword", rows.u, "status", 1).getJSONArray("data"))
                .extracting(o -> JSONUtil.parseObj(o).getStr("name")).containsExactly("烟感" + rows.u);

        String id = extinguisher.getStr("id");
        assertThat(rows.get(token, "/equipment/details", "id", id).getJSONObject("data").getStr("louName"))
                .isEqualTo("A" + rows.u);

        // This record sends its own troubleshootingTime.
        rows.post(token, "/equipment/record/edit", JSONUtil.createObj().set("equipmentId", id).set("remark", "压力正常")
                .set("troubleshootingTime", "2026-01-05 10:00:00"));
        // No troubleshootingTime is sent here, yet this record must come back with a non-empty
        // one, so the route fills it in when it is absent.
        rows.post(token, "/equipment/record/edit", JSONUtil.createObj().set("equipmentId", id).set("remark", "已更换"));
        JSONArray records = rows.get(token, "/equipment/record/page", "id", id).getJSONArray("data");
        assertThat(records).extracting(o -> JSONUtil.parseObj(o).getStr("remark")).containsExactlyInAnyOrder("压力正常", "已更换");
        JSONObject replaced = records.stream().map(JSONUtil::parseObj).filter(o -> o.getStr("remark").equals("已更换")).findFirst().get();
        assertThat(replaced.getStr("troubleshootingTime")).isNotEmpty();

        rows.post(token, "/equipment/record/del", JSONUtil.createObj().set("id", replaced.getStr("id")));
        assertThat(rows.get(token, "/equipment/record/page", "id", id).getLong("count")).isEqualTo(1);
        // The page no longer lists the deleted record, but the query by its id still finds its row
        // in dm_mode_equipment_record, so the delete leaves the row in the table.
        assertThat(rows.count("SELECT is_deleted FROM dm_mode_equipment_record WHERE id = ?", replaced.getInt("id"))).isEqualTo(1);

        // After the extinguisher is deleted, only the 烟感 item is left under the keyword.
        rows.post(token, "/equipment/del", JSONUtil.createObj().set("id", id));
        assertThat(rows.get(token, "/equipment/page", "keyword", rows.u).getLong("count")).isEqualTo(1);
        // record/area is called with the campus id and must answer exactly one name, this site's
        // area 区 plus suffix.
        assertThat(rows.get(token, "/equipment/record/area", "id", site.campus).getJSONArray("data"))
                .extracting(o -> JSONUtil.parseObj(o).getStr("name")).containsExactly("区" + rows.u);
    }

    /**
     * A sheet row that names its place as text (campus name, area 区 plus suffix, building B plus
     * suffix, floor 1); the saved equipment must carry site.louB and site.floorB, so the import
     * resolves these names to ids.
     */
    private ImportEquipmentVo row(String name, String campus, String status) {
        ImportEquipmentVo vo = new ImportEquipmentVo();
        vo.setName(name + rows.u);
        vo.setCampusId(campus);
        vo.setAreaId("区" + rows.u);
        vo.setLouId("B" + rows.u);
        vo.setFloorId("1");
        vo.setAddress("楼梯口");
        vo.setStatus(status);
        return vo;
    }

    @Test
    @DisplayName("J91 equipment import: good rows saved at their floor, bad rows come back with the reason")
    void equipmentImport() throws Exception {
        String campus = "校区" + rows.u;
        // Four rows: a good one, one with an unknown campus, one with the status text 坏了, and a
        // good one with status 异常.
        String file = rows.uploadWorkbook(token, ImportEquipmentVo.class, List.of(row("应急灯", campus, "正常"),
                row("水枪", "无此校区", "正常"), row("消防栓", campus, "坏了"), row("警铃", campus, "异常")));

        // An empty file path is refused with 请上传文件.
        assertThat(rows.post(token, "/import/importEquipment", JSONUtil.createObj().set("file", "")).getStr("msg"))
                .isEqualTo("请上传文件");
        JSONObject answer = rows.post(token, "/import/importEquipment", JSONUtil.createObj().set("file", file));
        assertThat(answer.getInt("code")).isEqualTo(200);

        // Only the two bad rows come back, in sheet order, each with its reason in fail.
        assertThat(InspectionRows.readWorkbook(answer.getStr("data"), ImportEquipmentVo.class))
                .extracting(ImportEquipmentVo::getName, ImportEquipmentVo::getFail)
                .containsExactly(org.assertj.core.groups.Tuple.tuple("水枪" + rows.u, "找不到校区"),
                        org.assertj.core.groups.Tuple.tuple("消防栓" + rows.u, "未填写正确的器材状态"));
        // ORDER BY status lists 应急灯 (正常, saved as 0) before 警铃 (异常, saved as 1), so these two
        // status texts map to 0 and 1.
        assertThat(jdbc.queryForList("SELECT CONCAT(name, ':', status, ':', lou_id, ':', floor_id) FROM dm_mode_equipment"
                + " WHERE name LIKE ? ORDER BY status", String.class, "%" + rows.u))
                .containsExactly("应急灯" + rows.u + ":0:" + site.louB + ":" + site.floorB,
                        "警铃" + rows.u + ":1:" + site.louB + ":" + site.floorB);
    }

    @Test
    @DisplayName("J92 documents: add, list by keyword and month, edit, delete, and import from a workbook")
    void documents() throws Exception {
        rows.post(token, "/document/edit", JSONUtil.createObj().set("title", "守则" + rows.u).set("content", "按时熄灯"));
        rows.post(token, "/document/edit", JSONUtil.createObj().set("title", "通知" + rows.u).set("content", "周五检查"));

        // Both documents were made just now, so filtering on the current yyyy-MM month finds both,
        // while 1999-01 finds none.
        JSONObject page = rows.get(token, "/document/page", "keyword", rows.u, "date", DateUtil.format(DateUtil.date(), "yyyy-MM"));
        assertThat(page.getLong("count")).isEqualTo(2);
        assertThat(rows.get(token, "/document/page", "keyword", rows.u, "date", "1999-01").getLong("count")).isZero();

        // Takes whichever document the page lists first; the final check expects 通知 to survive,
        // which holds only if this first row is 守则.
        String id = page.getJSONArray("data").getJSONObject(0).getStr("id");
        // The edit sends only id and the new title.
        rows.post(token, "/document/edit", JSONUtil.createObj().set("id", id).set("title", "改过" + rows.u));
        assertThat(rows.get(token, "/document/page", "keyword", "改过" + rows.u).getLong("count")).isEqualTo(1);
        rows.post(token, "/document/del", JSONUtil.createObj().set("id", id));
        assertThat(rows.get(token, "/document/page", "keyword", rows.u).getLong("count")).isEqualTo(1);

        ImportDocumentVo rule = new ImportDocumentVo();
        rule.setTitle("制度" + rows.u);
        rule.setContent("不得使用大功率电器");
        // This row has content but no title; the final list of titles must not include it.
        ImportDocumentVo untitled = new ImportDocumentVo();
        untitled.setContent("无标题" + rows.u);
        String file = rows.uploadWorkbook(token, ImportDocumentVo.class, List.of(rule, untitled));
        assertThat(rows.post(token, "/import/importDocument", JSONUtil.createObj().set("file", file)).getInt("code")).isEqualTo(200);

        assertThat(rows.get(token, "/document/page", "keyword", rows.u).getJSONArray("data"))
                .extracting(o -> JSONUtil.parseObj(o).getStr("title")).containsExactlyInAnyOrder("通知" + rows.u, "制度" + rows.u);
    }
}
