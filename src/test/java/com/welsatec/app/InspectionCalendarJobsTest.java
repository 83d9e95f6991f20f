/*
 * These tests exercise the inspection calendar and inspection tasks through the post and get
 * helpers of rows, then check the effects with SQL counts on the inspection tables. calendar and
 * overlappingYears cover academic years and periods: date-only input, listing, deleting and the
 * overlap check. tasks, taskForEveryManager and taskRefusals cover period tasks, the per-inspector
 * building JSON kept in user_lou, and the room and point rows generated for each inspector. Some
 * of those row counts are polled with InspectionRows.await rather than asserted once.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class InspectionCalendarJobsTest extends InspectionJobsBase {

    /**
     * Saves an academic year; a null id creates one, and the name gets the rows.u suffix so that a
     * keyword search finds it.
     */
    private JSONObject year(String id, String name, String start, String end) throws Exception {
        return rows.post(token, "/app/record/academic/year/save", JSONUtil.createObj().set("id", id).set("name", name + rows.u)
                .set("startTime", start).set("endTime", end));
    }

    @Test
    @DisplayName("J70 calendar: an academic year and its inspection periods are saved, listed and deleted")
    void calendar() throws Exception {
        // RandomUtil.randomInt excludes the upper bound, so y lies in 2100 to 8999; the random
        // year keeps these years away from other stored years, since overlapping years are
        // refused.
        int y = RandomUtil.randomInt(2100, 9000);
        assertThat(year(null, "学年", y + "-09-01", (y + 1) + "-07-10").getInt("code")).isEqualTo(200);
        JSONObject saved = rows.get(token, "/app/record/academic/year/page", "keyword", rows.u).getJSONArray("data").getJSONObject(0);
        // Dates are sent without a time; the start is stored at 00:00:00 and the end at 23:59:59
        // of its day.
        assertThat(saved.getStr("startTime")).startsWith(y + "-09-01T00:00:00");
        assertThat(saved.getStr("endTime")).startsWith((y + 1) + "-07-10T23:59:59");

        for (String month : new String[] {"09", "11"}) {
            rows.post(token, "/app/record/period/save", JSONUtil.createObj().set("name", month + "月检查" + rows.u)
                    .set("startTime", y + "-" + month + "-01").set("endTime", y + "-" + month + "-20").set("extd", "内务"));
        }
        JSONObject periods = rows.get(token, "/app/record/period/page", "keyword", rows.u);
        // The 11 period is expected first, the reverse of the order in which the periods were
        // saved.
        assertThat(periods.getJSONArray("data")).extracting(o -> JSONUtil.parseObj(o).getStr("name"))
                .containsExactly("11月检查" + rows.u, "09月检查" + rows.u);
        assertThat(periods.getJSONArray("data").getJSONObject(0).getStr("endTime")).startsWith(y + "-11-20T23:59:59");

        String period = periods.getJSONArray("data").getJSONObject(0).getStr("id");
        // A task and a user row under the period, so that deleting the period can be seen to
        // remove them too.
        int quest = rows.insert("dm_mode_investigate_period_quest", "period_id", period, "name", "任务" + rows.u, "is_deleted", 0);
        rows.insert("dm_mode_investigate_period_user", "period_id", period, "quest_id", quest, "room_id", "1", "is_deleted", 0);
        rows.post(token, "/app/record/period/del", JSONUtil.createObj().set("id", period));
        // One period, the 09 one, remains.
        assertThat(rows.get(token, "/app/record/period/page", "keyword", rows.u).getLong("count")).isEqualTo(1);
        InspectionRows.await(() -> rows.count("SELECT COUNT(*) FROM dm_mode_investigate_period_user WHERE period_id = ?", period) == 0
                && rows.count("SELECT COUNT(*) FROM dm_mode_investigate_period_quest WHERE id = ?", quest) == 0);

        rows.post(token, "/app/record/academic/year/del", JSONUtil.createObj().set("id", saved.getStr("id")));
        assertThat(rows.get(token, "/app/record/academic/year/page", "keyword", rows.u).getLong("count")).isZero();
    }

    @Test
    @DisplayName("J70 academic years may not overlap: a new or moved year inside another is refused with 121")
    void overlappingYears() throws Exception {
        int y = RandomUtil.randomInt(2100, 9000);
        year(null, "甲", y + "-09-01", (y + 1) + "-07-10");
        String id = rows.get(token, "/app/record/academic/year/page", "keyword", "甲" + rows.u).getJSONArray("data").getJSONObject(0).getStr("id");

        // Starting on 甲's end date is refused, because 甲 runs until 23:59:59 of that day.
        JSONObject refused = year(null, "乙", (y + 1) + "-07-10", (y + 1) + "-12-31");
        assertThat(refused.getInt("code")).isEqualTo(121);
        assertThat(refused.getStr("msg")).isEqualTo("时间范围内已存在学年");

        // Editing 甲 with its own id is accepted, so a year does not conflict with itself; its end
        // moves to 07-01.
        assertThat(year(id, "甲", y + "-08-25", (y + 1) + "-07-01").getInt("code")).isEqualTo(200);
        // 乙 now starts the day after 甲's new end, so it is accepted.
        assertThat(year(null, "乙", (y + 1) + "-07-02", (y + 1) + "-12-31").getInt("code")).isEqualTo(200);
        String other = rows.get(token, "/app/record/academic/year/page", "keyword", "乙" + rows.u).getJSONArray("data").getJSONObject(0).getStr("id");
        // Moving 乙's start back to 06-01 falls inside 甲 and is refused with 121.
        assertThat(year(other, "乙", (y + 1) + "-06-01", (y + 1) + "-12-31").getInt("code")).isEqualTo(121);

        assertThat(rows.post(token, "/app/record/academic/year/save", JSONUtil.createObj().set("startTime", y + "-01-01")).getStr("msg"))
                .isEqualTo("请选择结束时间");
        // Only 甲 and 乙 are stored; none of the refused saves added a row.
        assertThat(rows.count("SELECT COUNT(*) FROM dm_mode_investigate_academic_year WHERE name LIKE ?", "%" + rows.u)).isEqualTo(2);
    }

    /**
     * Counts the room rows generated for one inspector in a task.
     */
    private int rooms(String quest, int user) {
        return rows.count("SELECT COUNT(*) FROM dm_mode_investigate_period_user WHERE quest_id = ? AND user_id = ?", quest, user);
    }

    /**
     * Counts the point rows generated for one inspector in a task.
     */
    private int points(String quest, int user) {
        return rows.count("SELECT COUNT(*) FROM dm_mode_inspect_quest_user WHERE quest_id = ? AND user_id = ?", quest, user);
    }

    /** The buildings (louDong) per inspector (userName) in the task's user_lou. */
    private java.util.Map<String, List<String>> userLou(String quest) {
        // user_lou holds a JSON array with one object per inspector, each with user.userName and a
        // lou list of louDong names; on a repeated userName the merge function keeps the first
        // entry.
        String json = jdbc.queryForObject("SELECT user_lou FROM dm_mode_investigate_period_quest WHERE id = ?", String.class, quest);
        return JSONUtil.parseArray(json).stream().map(JSONUtil::parseObj).collect(java.util.stream.Collectors.toMap(
                o -> o.getJSONObject("user").getStr("userName"),
                o -> o.getJSONArray("lou").stream().map(l -> JSONUtil.parseObj(l).getStr("louDong")).toList(), (a, b) -> a));
    }

    @Test
    @DisplayName("J71 a task: its inspector's rooms and points, a second inspector and a building added, one removed, task deleted")
    void tasks() throws Exception {
        InspectionRows.Site site = rows.site();
        int period = rows.insert("dm_mode_investigate_period", "name", "周期" + rows.u, "is_deleted", 0);
        // One inspection point on building A, type 1, for the task to pick up.
        rows.insert("dm_mode_inspect_quest", "title", "楼门" + rows.u, "lou_id", site.louA, "type", 1, "is_deleted", 0);
        rows.post(token, "/app/record/period/quest/save", JSONUtil.createObj().set("periodId", period).set("name", "任务" + rows.u)
                .set("startTime", "2026-12-01").set("endTime", "2026-12-31")
                .set("userLouList", List.of(JSONUtil.createObj().set("userId", site.inspector).set("louId", List.of(site.louA)))));
        String quest = rows.get(null, "/app/record/period/quest/page", "id", period).getJSONArray("data").getJSONObject(0).getStr("id");
        // For building A the inspector is expected to get three room rows and one point row, the
        // one point inserted above.
        InspectionRows.await(() -> rooms(quest, site.inspector) == 3 && points(quest, site.inspector) == 1);
        assertThat(userLou(quest)).containsExactly(entry(site.inspectorName, List.of("A" + rows.u)));

        int second = rows.manager("第二" + rows.u, site.role);
        // isNew 1 adds the second inspector with building B; the next post, with isNew 0, adds B
        // to the existing inspector's buildings.
        JSONObject add = JSONUtil.createObj().set("questId", quest).set("userId", second).set("isNew", 1).set("louId", List.of(site.louB));
        rows.post(token, "/app/record/lou/quest/save", add);
        rows.post(token, "/app/record/lou/quest/save", add.set("userId", site.inspector).set("isNew", 0));
        assertThat(userLou(quest)).containsOnly(entry(site.inspectorName, List.of("A" + rows.u, "B" + rows.u)),
                entry("第二" + rows.u, List.of("B" + rows.u)));
        // Building B gives two rooms, so the second inspector has 2 and the first has 3 + 2 = 5.
        InspectionRows.await(() -> rooms(quest, second) == 2 && rooms(quest, site.inspector) == 5);

        // A new point on building B; the quest update call below is expected to regenerate the
        // points, giving the first inspector 2 (A and B) and the second inspector 1.
        rows.insert("dm_mode_inspect_quest", "title", "后门" + rows.u, "lou_id", site.louB, "type", 1, "is_deleted", 0, "create_time", new java.util.Date());
        rows.post(null, "/app/record/period/quest/update", JSONUtil.createObj().set("id", quest));
        InspectionRows.await(() -> points(quest, site.inspector) == 2 && points(quest, second) == 1);

        rows.post(token, "/app/record/lou/quest/del", JSONUtil.createObj().set("questId", quest).set("userId", second));
        // Removing the second inspector clears his rooms at once, with no wait, and drops his
        // user_lou entry.
        assertThat(rooms(quest, second)).isZero();
        assertThat(userLou(quest)).containsOnlyKeys(site.inspectorName);

        rows.post(token, "/app/record/period/quest/del", JSONUtil.createObj().set("id", quest));
        assertThat(rows.get(null, "/app/record/period/quest/page", "id", period).getLong("count")).isZero();
        // After the task is deleted, the first inspector's rooms are polled until they are gone.
        InspectionRows.await(() -> rooms(quest, site.inspector) == 0);
    }

    @Test
    @DisplayName("J71 a task saved without inspectors goes to every manager, each with the buildings he is given")
    void taskForEveryManager() throws Exception {
        InspectionRows.Site site = rows.site();
        for (int lou : new int[] {site.louA, site.louB}) {
            // Gives the inspector both buildings through auth_manage_lou, which a task with no
            // inspectors is expected to use.
            rows.insert("auth_manage_lou", "manager_id", site.inspector, "lou_id", lou, "is_deleted", 0);
        }
        int period = rows.insert("dm_mode_investigate_period", "name", "周期" + rows.u, "is_deleted", 0);
        // No userLouList, so the task is expected to go to every manager.
        rows.post(token, "/app/record/period/quest/save", JSONUtil.createObj().set("periodId", period).set("name", "全员" + rows.u)
                .set("startTime", "2026-12-01").set("endTime", "2026-12-31"));
        String quest = rows.get(null, "/app/record/period/quest/page", "id", period).getJSONArray("data").getJSONObject(0).getStr("id");

        // The inspector gets both of his buildings, and a 管理员 entry is also expected in user_lou.
        assertThat(userLou(quest)).contains(entry(site.inspectorName, List.of("A" + rows.u, "B" + rows.u))).containsKey("管理员");
        // Both buildings give 3 + 2 = 5 rooms.
        InspectionRows.await(() -> rooms(quest, site.inspector) == 5);
    }

    @Test
    @DisplayName("J71 refused: no building, no inspector type, unknown task or user")
    void taskRefusals() throws Exception {
        InspectionRows.Site site = rows.site();
        // A task with an empty user_lou under period 1, used only to be refused.
        int quest = rows.insert("dm_mode_investigate_period_quest", "period_id", 1, "name", "任务" + rows.u, "user_lou", "[]", "is_deleted", 0);
        JSONObject add = JSONUtil.createObj().set("questId", quest).set("userId", site.inspector).set("isNew", 1);
        String save = "/app/record/lou/quest/save";
        // add is changed in place before each post, so each check fixes the previous fault and
        // adds the next one: no building, no inspector type, an unknown task, then an unknown
        // user.
        assertThat(rows.post(token, save, add).getStr("msg")).isEqualTo("请选择楼幢");
        assertThat(rows.post(token, save, add.set("louId", List.of(site.louA)).set("isNew", null)).getStr("msg")).isEqualTo("请选择人员类型");
        assertThat(rows.post(token, save, add.set("isNew", 1).set("questId", -1)).getStr("msg")).isEqualTo("任务id有误");
        assertThat(rows.post(token, save, add.set("questId", quest).set("userId", -1)).getStr("msg")).isEqualTo("用户id有误");
        assertThat(rows.post(token, "/app/record/lou/quest/del", add.set("questId", -1)).getStr("msg")).isEqualTo("任务id有误");
        assertThat(rows.post(null, "/app/record/period/quest/update", JSONUtil.createObj().set("id", -1)).getStr("msg")).isEqualTo("编号有误");
        // None of the refused calls produced room rows for the task.
        assertThat(rows.count("SELECT COUNT(*) FROM dm_mode_investigate_period_user WHERE quest_id = ?", quest)).isZero();
    }
}
