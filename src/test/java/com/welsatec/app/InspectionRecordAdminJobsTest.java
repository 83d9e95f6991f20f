/*
 * Covers the admin side of inspection records and the two dictionaries the records draw on.
 * recordsAdmin inserts three records straight into the table, then lists, filters, batch-updates
 * and exports them. The export runs in the background, so the test waits for its row in the export
 * table before opening the written workbook. dictionaries adds, filters, renames and deletes
 * hazard types and handling methods, and checks that a missing name is refused.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class InspectionRecordAdminJobsTest extends InspectionJobsBase {

    /**
     * Inserts a live, unreported record with status 0. remarks get the run suffix so keyword
     * filters find only this test's rows.
     */
    private int record(InspectionRows.Site site, int room, String date, String remarks, String severity) {
        return rows.insert("dm_mode_investigate_record", "address", "地点" + room, "date", date, "department_name", "甲学院",
                "remarks", remarks + rows.u, "type", "安全", "room_id", room, "user_id", site.inspector, "status", 0,
                "is_report", 0, "severity", severity, "is_deleted", 0);
    }

    /**
     * Reads one field of every listed item as a string.
     */
    private static List<String> column(JSONObject page, String key) {
        return page.getJSONArray("data").stream().map(o -> JSONUtil.parseObj(o).getStr(key)).toList();
    }

    @Test
    @DisplayName("J74 records admin: list with inspector and residents, filters, batch status, background export")
    void recordsAdmin() throws Exception {
        InspectionRows.Site site = rows.site();
        int first = record(site, site.roomsA[0], "2026-03-01 10:00:00", "漏电", "high");
        int second = record(site, site.roomsA[1], "2026-03-05 10:00:00", "杂物", "low");
        record(site, site.roomsB[0], "2026-04-01 10:00:00", "烟头", "middle");
        String list = "/app/record/manager/investigate/record/list";

        JSONObject all = rows.get(token, list, "keyword", rows.u);
        assertThat(all.getLong("count")).isEqualTo(3);
        // Newest time first: 烟头, then 杂物, then 漏电.
        assertThat(column(all, "remarks")).containsExactly("烟头" + rows.u, "杂物" + rows.u, "漏电" + rows.u);
        assertThat(column(all, "userName")).containsOnly(site.inspectorName);
        // Residents by room: A101 has a student, and the other two rooms show 空闲.
        assertThat(column(all, "student")).containsExactly("空闲", "空闲", "学生" + site.roomsA[0]);
        assertThat(rows.get(token, list, "keyword", rows.u, "louId", site.louA).getLong("count")).isEqualTo(2);
        // between takes field=start,end. The range starts after 漏电's time, leaving 杂物 and 烟头.
        assertThat(rows.get(token, list, "keyword", rows.u, "between", "date=2026-03-02 00:00:00,2026-04-30 00:00:00")
                .getLong("count")).isEqualTo(2);

        // The batch sets status 1 on the first two records.
        JSONObject batch = JSONUtil.createObj().set("ids", List.of(first, second)).set("status", 1);
        rows.post(token, "/app/record/manager/investigate/record/status/batch/edit", batch);
        assertThat(column(rows.get(token, list, "keyword", rows.u, "status", 1), "id"))
                .containsExactlyInAnyOrder(String.valueOf(first), String.valueOf(second));

        // The highest export id before this export, or 0 on an empty table, so the wait only
        // matches a new row.
        int before = rows.count("SELECT IFNULL(MAX(id), 0) FROM dm_mode_export_records");
        // The export is requested without a token and answers at once.
        assertThat(rows.get(null, "/app/record/export/record", "keyword", rows.u).getInt("code")).isEqualTo(200);
        // Polls until a type 2 export row newer than before exists, then returns its id and path.
        Map<String, Object> export = InspectionRows.await(() -> jdbc.queryForList(
                "SELECT id, path FROM dm_mode_export_records WHERE id > ? AND type = 2", before).stream().findFirst().orElse(null));
        JSONArray history = rows.get(token, "/app/record/export/records/page").getJSONArray("data");
        assertThat(history.getJSONObject(0).getStr("path")).isEqualTo(export.get("path"));

        // The file lies under the working directory's static folder at the stored path.
        try (Workbook workbook = WorkbookFactory.create(new File(System.getProperty("user.dir") + "/static" + export.get("path")))) {
            Sheet sheet = workbook.getSheetAt(0);
            // The title spans the earliest and latest record times.
            assertThat(sheet.getRow(0).getCell(0).getStringCellValue())
                    .isEqualTo("学生公寓安全查寝记录(2026-03-01 10:00:00~2026-04-01 10:00:00)");
            // Row 4 holds the last record in newest-first order, A101, and its severity high is
            // written as 高级.
            Row last = sheet.getRow(4);
            assertThat(last.getCell(2).getStringCellValue()).isEqualTo("地点" + site.roomsA[0]);
            assertThat(last.getCell(4).getStringCellValue()).isEqualTo("学生" + site.roomsA[0]);
            assertThat(last.getCell(7).getStringCellValue()).isEqualTo("高级");
        }
        // A keyword matching no record is refused.
        assertThat(rows.get(null, "/app/record/export/record", "keyword", "无" + rows.u).getStr("msg")).isEqualTo("暂无数据无法导出");
    }

    @Test
    @DisplayName("J75 hazard types and handling methods: add, filter by severity, edit, delete; a name is required")
    void dictionaries() throws Exception {
        String pitfalls = "/app/record/common/pitfall/list";
        // Two hazard types with different severities.
        rows.post(token, "/app/record/common/pitfall/edit", JSONUtil.createObj().set("name", "私拉电线" + rows.u).set("severity", "high"));
        rows.post(token, "/app/record/common/pitfall/edit", JSONUtil.createObj().set("name", "垃圾未倒" + rows.u).set("severity", "low"));
        assertThat(rows.get(token, pitfalls, "keyword", rows.u).getLong("count")).isEqualTo(2);
        JSONObject high = rows.get(token, pitfalls, "keyword", rows.u, "severity", "high");
        assertThat(column(high, "name")).containsExactly("私拉电线" + rows.u);

        String id = high.getJSONArray("data").getJSONObject(0).getStr("id");
        // The high one is renamed before it is deleted.
        rows.post(token, "/app/record/common/pitfall/edit", JSONUtil.createObj().set("id", id).set("name", "违规电器" + rows.u));
        rows.post(token, "/app/record/common/pitfall/del", JSONUtil.createObj().set("id", id));
        assertThat(column(rows.get(token, pitfalls, "keyword", rows.u), "name")).containsExactly("垃圾未倒" + rows.u);
        // Delete only flags the row, which stays with is_deleted 1 under its new name.
        assertThat(rows.count("SELECT COUNT(*) FROM dm_mode_common_pitfall WHERE name = ? AND is_deleted = 1", "违规电器" + rows.u)).isEqualTo(1);

        String methods = "/app/record/handling/method/list";
        rows.post(token, "/app/record/handling/method/edit", JSONUtil.createObj().set("name", "口头提醒" + rows.u));
        rows.post(token, "/app/record/handling/method/edit", JSONUtil.createObj().set("name", "通报批评" + rows.u));
        JSONObject page = rows.get(token, methods, "keyword", rows.u);
        // Newest first, the reverse of the order they were added.
        assertThat(column(page, "name")).containsExactly("通报批评" + rows.u, "口头提醒" + rows.u);
        rows.post(token, "/app/record/handling/method/del", JSONUtil.createObj().set("id", page.getJSONArray("data").getJSONObject(0).getStr("id")));
        assertThat(column(rows.get(token, methods, "keyword", rows.u), "name")).containsExactly("口头提醒" + rows.u);

        JSONObject nameless = rows.post(token, "/app/record/handling/method/edit", JSONUtil.createObj().set("remarks", "x"));
        // A missing name gives code 101.
        assertThat(nameless.getInt("code")).isEqualTo(101);
        assertThat(nameless.getStr("msg")).isEqualTo("请填写名字");
        // An empty hazard body gets the same message.
        assertThat(rows.post(token, "/app/record/common/pitfall/edit", JSONUtil.createObj()).getStr("msg")).isEqualTo("请填写名字");
    }
}
