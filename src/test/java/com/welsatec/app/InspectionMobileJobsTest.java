/*
 * Exercises the inspector's phone endpoints on a task built row by row before each test. The
 * inspector gets four rooms, a colleague gets B102, and there is one point in building A. Each
 * test posts with the inspector's app token and checks both the JSON answers and the rows behind
 * them; inspected() reads a room's is_inspect straight from the table. walk follows a task from
 * buildings to floors to rooms, then reads and deletes a record. pointsAndPeople covers points,
 * daily tasks and co-workers, and refused checks the messages for bad input.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.groups.Tuple.tuple;

import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class InspectionMobileJobsTest extends InspectionJobsBase {

    InspectionRows.Site site;
    String app;
    int quest;
    int point;
    int colleague;

    /** A task of the inspector on rooms A101-A103 and B101 (a colleague has B102), with a point in building A. */
    @BeforeEach
    void setUp() throws Exception {
        // Each test gets a new period and task, so its records belong to a task no other test
        // uses.
        site = rows.site();
        int period = rows.insert("dm_mode_investigate_period", "name", "周期" + rows.u, "is_deleted", 0);
        quest = rows.insert("dm_mode_investigate_period_quest", "period_id", period, "name", "任务" + rows.u, "is_deleted", 0);
        for (int room : new int[] {site.roomsA[0], site.roomsA[1], site.roomsA[2], site.roomsB[0]}) {
            assign(period, site.inspector, room);
        }
        // The colleague is a manager with the site's role; bedtime/duty later lists him with that
        // role's name.
        colleague = rows.manager("同事" + rows.u, site.role);
        assign(period, colleague, site.roomsB[1]);
        // A building-type point in A, plus the inspector's row for it in this task, starting at
        // is_inspect 0.
        int inspectPoint = rows.insert("dm_mode_inspect_quest", "title", "楼门" + rows.u, "lou_id", site.louA, "type", 1, "is_deleted", 0);
        point = rows.insert("dm_mode_inspect_quest_user", "quest_id", quest, "period_id", period, "user_id", site.inspector,
                "inspect_id", inspectPoint, "is_inspect", 0, "is_deleted", 0);
        app = rows.appToken(site.inspectorName);
    }

    /**
     * Adds one live, uninspected room assignment to the task.
     */
    private void assign(int period, int user, int room) {
        rows.insert("dm_mode_investigate_period_user", "period_id", period, "quest_id", quest, "user_id", user, "room_id", room,
                "is_inspect", 0, "is_deleted", 0);
    }

    /**
     * isInspect is passed as given. Severity is high whenever remarks is not null, so an empty
     * string still gets high. Responsible persons hold the id of the site's student A.
     */
    private JSONObject record(int room, int isInspect, String remarks) {
        return JSONUtil.createObj().set("address", "地点" + room).set("roomId", room).set("questId", quest).set("status", "0")
                .set("isInspect", isInspect).set("remarks", remarks).set("severity", remarks == null ? null : "high")
                .set("departmentId", site.collegeA).set("responsiblePersons", String.valueOf(site.studentA));
    }

    /**
     * rows.count returns the single int its query yields, here is_inspect rather than a count: 0
     * before any record and 2 after a problem record.
     */
    private int inspected(int room) {
        return rows.count("SELECT is_inspect FROM dm_mode_investigate_period_user WHERE quest_id = ? AND room_id = ?", quest, room);
    }

    @Test
    @DisplayName("J73 walk of a task: buildings, floors and rooms with their progress; records made, read and deleted")
    void walk() throws Exception {
        // Buildings of the task with the inspector's room counts: 3 in A and only 1 in B, since
        // B102 is the colleague's.
        assertThat(rows.get(app, "/app/record/check/building", "id", quest).getJSONArray("data"))
                .extracting(o -> JSONUtil.parseObj(o).getStr("louName"), o -> JSONUtil.parseObj(o).getStr("totality"))
                .containsExactly(tuple("A" + rows.u, "3"), tuple("B" + rows.u, "1"));

        assertThat(rows.post(app, "/app/record/investigate/record/edit", record(site.roomsA[0], 2, "私拉电线")).getInt("code")).isEqualTo(200);
        // A102 gets a record without a problem, with status 1.
        rows.post(app, "/app/record/investigate/record/edit", record(site.roomsA[1], 1, null).set("status", "1"));
        assertThat(inspected(site.roomsA[0])).isEqualTo(2);
        // The stored record takes today's date, and the responsible person's name is filled in
        // from the student id.
        assertThat(jdbc.queryForMap("SELECT date, responsible_person_names FROM dm_mode_investigate_record WHERE room_id = ? AND quest_id = ?",
                site.roomsA[0], quest)).containsValues(DateUtil.today(), "学生" + site.roomsA[0]);

        // periodId carries the task id here. Floor 1 of A has 3 rooms, 2 of them recorded.
        JSONObject floors = rows.get(app, "/app/record/check/floor", "id", site.louA, "periodId", quest).getJSONObject("data");
        assertThat(floors.getJSONArray("floor").getJSONObject(0).toBean(java.util.Map.class))
                .containsEntry("floorName", "1").containsEntry("totality", "3").containsEntry("completeCount", "2");
        assertThat(floors.getBool("inspectCount")).isTrue();

        // Rooms of floor 1 come in room order: A101 with a problem (2, high), A102 without one (1,
        // isNull 1), and A103 untouched (0).
        JSONArray roomsOfA = rows.get(app, "/app/record/check/room", "id", site.floorA, "periodId", quest).getJSONArray("data");
        assertThat(roomsOfA).extracting(o -> JSONUtil.parseObj(o).getStr("status"), o -> JSONUtil.parseObj(o).getStr("isNull"),
                o -> JSONUtil.parseObj(o).getStr("severity")).containsExactly(tuple("2", "0", "high"), tuple("1", "1", null), tuple("0", "0", null));
        // The first room, A101, carries the record id used to read and then delete the record.
        String recordId = roomsOfA.getJSONObject(0).getStr("recordId");

        // The inspector's records in A are those of A101 and A102.
        assertThat(rows.get(app, "/app/record/investigate/record/list", "louId", site.louA).getLong("count")).isEqualTo(2);
        assertThat(rows.get(app, "/app/record/investigate/record/getOne", "id", recordId).getJSONObject("data").getInt("isInspect")).isEqualTo(2);
        assertThat(rows.get(app, "/app/record/investigate/record/room/info", "id", quest, "roomId", site.roomsA[0]).getJSONArray("data"))
                .extracting(o -> JSONUtil.parseObj(o).getInt("isInspect")).containsExactly(2);
        // The path joins the building name, floor and room number.
        assertThat(rows.get(app, "/app/record/dorm/path", "id", site.roomsA[0]).getStr("data")).isEqualTo("A" + rows.u + "1层101房间");

        // Deleting the record puts A101's is_inspect back to 0.
        rows.post(app, "/app/record/investigate/record/del", JSONUtil.createObj().set("id", recordId));
        assertThat(inspected(site.roomsA[0])).isZero();
    }

    @Test
    @DisplayName("J73 points, daily tasks, the task's colleagues and the inspectors")
    void pointsAndPeople() throws Exception {
        // A record at a point carries inspectQuestId instead of a room, and it sets that point
        // row's is_inspect to 1.
        JSONObject atPoint = JSONUtil.createObj().set("address", "楼门").set("status", "1").set("isInspect", 1).set("inspectQuestId", point);
        rows.post(app, "/app/record/investigate/record/edit", atPoint);
        assertThat(rows.count("SELECT is_inspect FROM dm_mode_inspect_quest_user WHERE id = ?", point)).isEqualTo(1);

        // A point row with no task, only a user and a point, shows up as today's daily task.
        int daily = rows.insert("dm_mode_inspect_quest", "title", "每日巡查" + rows.u, "lou_id", site.louB, "type", 1, "is_deleted", 0);
        rows.insert("dm_mode_inspect_quest_user", "user_id", site.inspector, "inspect_id", daily, "is_inspect", 0, "is_deleted", 0);
        assertThat(rows.get(app, "/app/record/get/daily/task", "date", DateUtil.today()).getJSONArray("data"))
                .extracting(o -> JSONUtil.parseObj(o).getStr("title")).containsExactly("每日巡查" + rows.u);

        // The only co-worker on the task is the colleague, listed with his role's name.
        assertThat(rows.get(app, "/app/record/bedtime/duty").getJSONArray("data"))
                .extracting(o -> JSONUtil.parseObj(o).getStr("userName"), o -> JSONUtil.parseObj(o).getStr("roleName"))
                .containsExactly(tuple("同事" + rows.u, "宿管员" + rows.u));
        // Both the inspector and the colleague are listed as inspectors.
        assertThat(rows.get(app, "/app/record/inspector/of/sleep").getJSONArray("data"))
                .extracting(o -> JSONUtil.parseObj(o).getInt("id")).contains(site.inspector, colleague);
    }

    @Test
    @DisplayName("J73 refused: a hazard without its description, no place, an unknown point, record or room")
    void refused() throws Exception {
        String edit = "/app/record/investigate/record/edit";
        // isInspect 2 with empty remarks is refused.
        assertThat(rows.post(app, edit, record(site.roomsA[2], 2, "")).getStr("msg")).isEqualTo("隐患问题未填写");
        assertThat(rows.post(app, edit, record(site.roomsA[2], 1, null).set("address", "")).getStr("msg")).isEqualTo("请填写检查地点");
        assertThat(rows.post(app, edit, record(site.roomsA[2], 1, null).set("inspectQuestId", "-1")).getStr("msg")).isEqualTo("查寝点id有误");
        // None of the three refused posts marked A103.
        assertThat(inspected(site.roomsA[2])).isZero();
        assertThat(rows.post(app, "/app/record/investigate/record/del", JSONUtil.createObj().set("id", "-1")).getStr("msg")).isEqualTo("编号有误");
        assertThat(rows.get(app, "/app/record/dorm/path", "id", "-1").getStr("msg")).isEqualTo("房间编号不存在");
        // check/floor without periodId is refused.
        assertThat(rows.get(app, "/app/record/check/floor", "id", site.louA).getStr("msg")).isEqualTo("需要学期id");
    }
}
