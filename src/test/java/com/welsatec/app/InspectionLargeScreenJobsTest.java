/*
 * Drives the large-screen endpoints against one scenario built once for the whole class. The
 * scenario has an academic year, a period running from ten days back to twenty days ahead, and a
 * task giving one inspector buildings A and B. It adds two inspection points in A, four room
 * records and one point record, and moves one room's inspection time to last month. Each test
 * calls the screens without a token and compares figures, lists or room views with numbers traced
 * from those records. The tests only read, so their order does not matter.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.groups.Tuple.tuple;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * One academic year with a period; a task of one inspector on buildings A (3 rooms) and B (2 rooms)
 * with two inspection points in A; his records: A101 problem 漏电 (college A, reported), A102 no
 * problem (inspected last month), A103 problem 杂物 (college A, rectified), B101 problem 漏电
 * (colleges A and B); B102 not inspected; and one record at a point.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class InspectionLargeScreenJobsTest extends InspectionJobsBase {

    InspectionRows.Site site;
    String period;
    String quest;
    /**
     * Both months are fixed once, when the instance is made, in yyyy-MM form. They must match the
     * month keys of the pillars, and A102's moved inspection time falls in lastMonth.
     */
    String lastMonth = DateUtil.format(DateUtil.offsetMonth(DateUtil.date(), -1), "yyyy-MM");
    String thisMonth = DateUtil.format(DateUtil.date(), "yyyy-MM");

    /**
     * Runs once before all tests. The PER_CLASS lifecycle lets it be non-static and use the
     * autowired fields.
     */
    @BeforeAll
    void scenario() throws Exception {
        // rows has to be built here because the base class's @BeforeEach has not run yet. signIn
        // later finds it set and keeps this instance.
        rows = new InspectionRows(mvc, jdbc);
        site = rows.site();
        String admin = SignIn.admin(mvc);
        // The school year runs from September of y to July of y + 1, with y picked at random
        // between 2100 and 9000.
        int y = RandomUtil.randomInt(2100, 9000);
        rows.post(admin, "/app/record/academic/year/save", JSONUtil.createObj().set("name", "学年" + rows.u)
                .set("startTime", y + "-09-01").set("endTime", (y + 1) + "-07-10"));
        // The period ends twenty days ahead, which is where room/statistics gets its remainingTime
        // of 20.
        rows.post(admin, "/app/record/period/save", JSONUtil.createObj().set("name", "内务检查" + rows.u)
                .set("startTime", DateUtil.formatDate(DateUtil.offsetDay(DateUtil.date(), -10)))
                .set("endTime", DateUtil.formatDate(DateUtil.offsetDay(DateUtil.date(), 20))));
        // The period's id is read back from the paged list, filtered by this run's suffix.
        period = rows.get(admin, "/app/record/period/page", "keyword", rows.u).getJSONArray("data").getJSONObject(0).getStr("id");
        // Two building-type points in A. The wait below expects the task save to give each of them
        // a point row of the task.
        for (String title : new String[] {"楼门", "消防通道"}) {
            rows.insert("dm_mode_inspect_quest", "title", title + rows.u, "lou_id", site.louA, "lou_name", "A" + rows.u, "type", 1, "is_deleted", 0);
        }
        // The task lasts today only and gives the single inspector both buildings.
        rows.post(admin, "/app/record/period/quest/save", JSONUtil.createObj().set("periodId", period).set("name", "十二月" + rows.u)
                .set("startTime", DateUtil.today()).set("endTime", DateUtil.today())
                .set("userLouList", List.of(JSONUtil.createObj().set("userId", site.inspector).set("louId", List.of(site.louA, site.louB)))));
        // This period holds only this one task, so the query finds it by period.
        quest = jdbc.queryForObject("SELECT id FROM dm_mode_investigate_period_quest WHERE period_id = ?", String.class, period);
        // The task's room and point rows appear after the save returns. The test polls until all 5
        // rooms (3 in A, 2 in B) and the 2 points are there; checking earlier could see fewer.
        InspectionRows.await(() -> rows.count("SELECT COUNT(*) FROM dm_mode_investigate_period_user WHERE quest_id = ?", quest) == 5
                && rows.count("SELECT COUNT(*) FROM dm_mode_inspect_quest_user WHERE quest_id = ?", quest) == 2);

        String app = rows.appToken(site.inspectorName);
        String edit = "/app/record/investigate/record/edit";
        // Four room records are posted. A101 has a problem and is reported, A102 has none, A103
        // has a problem with status 1, and B101 has a problem charged to both colleges; B102 gets
        // no record.
        rows.post(app, edit, record(site.roomsA[0], "漏电", String.valueOf(site.collegeA)).set("isReport", "1"));
        rows.post(app, edit, record(site.roomsA[1], null, null));
        rows.post(app, edit, record(site.roomsA[2], "杂物", String.valueOf(site.collegeA)).set("status", "1"));
        rows.post(app, edit, record(site.roomsB[0], "漏电", site.collegeA + "," + site.collegeB));
        // MIN(id) picks one of the task's two point rows for the point record.
        String point = jdbc.queryForObject("SELECT MIN(id) FROM dm_mode_inspect_quest_user WHERE quest_id = ?", String.class, quest);
        // This record sits at a point, not a room, and the room figures below leave it out: 4
        // complete rooms and 4 listed records.
        rows.post(app, edit, JSONUtil.createObj().set("address", "楼门").set("status", "1").set("isInspect", 1).set("inspectQuestId", point));
        // A102's inspection moves to the 15th of last month, so the month pillars split into last
        // month 1 and this month 3.
        jdbc.update("UPDATE dm_mode_investigate_period_user SET inspect_time = ? WHERE quest_id = ? AND room_id = ?",
                lastMonth + "-15 10:00:00", quest, site.roomsA[1]);
    }

    /**
     * isInspect is 1 without a problem and 2 with one. Severity is high only when there is a
     * problem, and colleges go in as a comma-separated id list.
     */
    private JSONObject record(int room, String problem, String colleges) {
        return JSONUtil.createObj().set("address", "地点" + room).set("roomId", room).set("questId", quest).set("status", "0")
                .set("isInspect", problem == null ? 1 : 2).set("remarks", problem).set("severity", problem == null ? null : "high")
                .set("departmentId", colleges);
    }

    /**
     * Large-screen calls carry a null token. params are name-value pairs.
     */
    private JSONObject screen(String path, Object... params) throws Exception {
        return rows.get(null, "/large/investigate/" + path, params);
    }

    /**
     * Each element becomes a tuple of two fields read as strings, so numbers compare as text; for
     * example count 2 becomes "2".
     */
    private static List<Object> pairs(JSONArray list, String first, String second) {
        return list.stream().map(JSONUtil::parseObj).map(o -> (Object) tuple(o.getStr(first), o.getStr(second))).toList();
    }

    @Test
    @DisplayName("J69 large screen figures: completion, problems, handling, reports, months and college ranking")
    void figures() throws Exception {
        // This total counts every live room in the database, not only the task's five, so it
        // follows whatever else is stored.
        int rooms = rows.count("SELECT COUNT(*) FROM dm_mode_dorm_lou_floor_room WHERE is_deleted = 0");
        JSONObject statistics = screen("inspect/statistics", "id", period).getJSONObject("data");
        // complete 4 comes from the four room records; the total is all rooms, and the rest are
        // uncompleted.
        assertThat(statistics.getJSONObject("complete").toBean(java.util.Map.class))
                .containsEntry("complete", 4).containsEntry("totality", rooms).containsEntry("uncompleted", rooms - 4);
        // The three problem records need handling, and only A103 (status 1) is handled.
        assertThat(statistics.getJSONObject("handle").toBean(java.util.Map.class))
                .containsEntry("totality", 3).containsEntry("complete", 1).containsEntry("uncompleted", 2);
        // Of the four room records, only A101 is reported.
        assertThat(statistics.getJSONObject("report").toBean(java.util.Map.class))
                .containsEntry("totality", 4).containsEntry("complete", 1).containsEntry("uncompleted", 3);

        JSONObject room = screen("room/statistics", "id", period).getJSONObject("data");
        assertThat(room.getInt("buildings")).isEqualTo(rows.count("SELECT COUNT(*) FROM dm_mode_dorm_lou WHERE is_deleted = 0"));
        assertThat(room.getInt("roomCount")).isEqualTo(rooms);
        assertThat(room.getInt("completeCount")).isEqualTo(4);
        assertThat(room.getInt("reportCount")).isEqualTo(1);
        // 20 is the number of days left until the period's end set in the scenario.
        assertThat(room.getLong("remainingTime")).isEqualTo(20);

        // 漏电 appears on A101 and B101 and 杂物 on A103, so the list runs from the larger count down.
        assertThat(pairs(screen("familiar/problem", "id", period).getJSONArray("data"), "remarks", "count"))
                .containsExactly(tuple("漏电", "2"), tuple("杂物", "1"));
        // College A is charged on A101, A103 and B101 (3); college B only on B101 (1).
        assertThat(pairs(screen("college/problem/ranking", "id", period).getJSONArray("data"), "college", "count"))
                .containsExactly(tuple("甲学院" + rows.u, "3"), tuple("乙学院" + rows.u, "1"));
        // Three records fall in this month, plus A102's moved one in last month.
        assertThat(pairs(screen("inspect/month/pillar", "id", period).getJSONArray("data"), "month", "count"))
                .containsExactly(tuple(lastMonth, "1"), tuple(thisMonth, "3"));
        // The single expected entry, last month with 1, matches A102, the only room record without
        // a problem.
        assertThat(pairs(screen("complete/month/pillar", "id", period).getJSONArray("data"), "month", "count"))
                .containsExactly(tuple(lastMonth, "1"));
        // The inspector had 5 rooms: 4 carry records and B102 is left.
        JSONObject teacher = screen("lifeTeacher/inspect/statistics", "id", period).getJSONArray("data").getJSONObject(0);
        assertThat(teacher.toBean(java.util.Map.class)).containsEntry("userName", site.inspectorName)
                .containsEntry("totality", 5).containsEntry("complete", 4).containsEntry("uncompleted", 1);
    }

    @Test
    @DisplayName("J69 record lists: all records of the period, filtered by building, report and severity")
    void records() throws Exception {
        // Only the four room records are listed, and each carries the task name and the inspector.
        JSONArray all = screen("record/list", "id", period).getJSONArray("data");
        assertThat(all).hasSize(4);
        assertThat(pairs(all, "questName", "userName")).containsOnly(tuple("十二月" + rows.u, site.inspectorName));
        assertThat(screen("record/page", "id", period).getLong("count")).isEqualTo(4);
        // Building B has one record, B101, which has a problem (isInspect 2).
        assertThat(pairs(screen("record/page", "id", period, "louId", site.louB).getJSONArray("data"), "louName", "isInspect"))
                .containsExactly(tuple("B" + rows.u, "2"));
        // Only A101 was posted with isReport 1.
        assertThat(screen("record/page", "id", period, "isReport", 1).getJSONArray("data"))
                .extracting(o -> JSONUtil.parseObj(o).getStr("address")).containsExactly("地点" + site.roomsA[0]);
        assertThat(screen("record/page", "id", period, "severity", "high").getLong("count")).isEqualTo(2);
        // These two endpoints take no period and only need to include this run's period and
        // inspector.
        assertThat(screen("semester/list").getJSONArray("data")).extracting(o -> JSONUtil.parseObj(o).getStr("id")).contains(period);
        assertThat(screen("lou/manager/user").getJSONArray("data")).extracting(o -> JSONUtil.parseObj(o).getStr("nickName"))
                .contains(site.inspectorName);
    }

    @Test
    @DisplayName("J69 a building's rooms: their state, records, college and inspector; one room's records; the points")
    void rooms() throws Exception {
        // Building A's rooms come in room order. The address joins the building name, floor and
        // room number, and A102 has no feedback and no college name.
        JSONArray ofA = screen("lou/quest/record/page", "id", period, "questId", quest, "louId", site.louA).getJSONArray("data");
        assertThat(ofA).extracting(o -> JSONUtil.parseObj(o).getStr("address"), o -> JSONUtil.parseObj(o).getStr("isInspect"),
                o -> JSONUtil.parseObj(o).getStr("feedbackCount"), o -> JSONUtil.parseObj(o).getStr("collegeName"))
                .containsExactly(tuple("A" + rows.u + "1层101", "2", "1", "甲学院" + rows.u), tuple("A" + rows.u + "1层102", "1", "0", null),
                        tuple("A" + rows.u + "1层103", "2", "1", "乙学院" + rows.u));
        // Filtering on isInspect 2 keeps A101 and A103.
        assertThat(screen("lou/quest/record/page", "id", period, "questId", quest, "louId", site.louA, "isInspect", 2).getLong("count"))
                .isEqualTo(2);

        // roomStatusList1 holds building A's rooms with their inspection state.
        JSONObject status = screen("room/status", "id", period, "questId", quest, "louId", site.louA).getJSONObject("data");
        assertThat(pairs(status.getJSONArray("roomStatusList1"), "roomNo", "isInspect"))
                .containsExactly(tuple("101", "2"), tuple("102", "1"), tuple("103", "2"));
        assertThat(status.getInt("orientation")).isEqualTo(1);
        // status 2 keeps the two rooms with problems.
        assertThat(screen("room/status", "id", period, "questId", quest, "louId", site.louA, "status", 2).getJSONObject("data")
                .getJSONArray("roomStatusList")).hasSize(2);
        // In B, status 0 leaves only B102, which was never inspected.
        assertThat(screen("room/status", "id", period, "questId", quest, "louId", site.louB, "status", 0).getJSONObject("data")
                .getJSONArray("roomStatusList")).extracting(o -> JSONUtil.parseObj(o).getStr("roomNo")).containsExactly("102");

        // A101's records, plus the ids of the users who recorded there, given as strings.
        JSONObject info = screen("room/info", "id", period, "questId", quest, "roomId", site.roomsA[0]).getJSONObject("data");
        assertThat(pairs(info.getJSONArray("recordList"), "remarks", "userName")).containsExactly(tuple("漏电", site.inspectorName));
        assertThat(info.getJSONArray("userList")).containsExactly(String.valueOf(site.inspector));

        // Each of A's two points comes with its record count. The point record is expected on 楼门
        // and none on 消防通道.
        assertThat(pairs(screen("quest/list", "id", period, "questId", quest).getJSONArray("data"), "address", "inspectCount"))
                .containsExactlyInAnyOrder(tuple("A" + rows.u + "楼门" + rows.u, "1"), tuple("A" + rows.u + "消防通道" + rows.u, "0"));
        // status 1 keeps only the one point that has a record.
        assertThat(screen("quest/list", "id", period, "questId", quest, "status", 1).getLong("count")).isEqualTo(1);
    }

    @Test
    @DisplayName("J69 an unknown period is refused with the code's own message")
    void unknownPeriod() throws Exception {
        // Each of these endpoints answers the id -1 with the same message instead of an empty
        // result.
        for (String path : new String[] {"familiar/problem", "record/list", "room/statistics", "lifeTeacher/inspect/statistics"}) {
            assertThat(screen(path, "id", "-1").getStr("msg")).isEqualTo("编号有误");
        }
    }
}
