/*
 * Builds three buildings, links a new manager to only two of them, lays out floors, rooms, an
 * inspection item and two placed students, then signs in through the app and walks the browse
 * endpoints from areas down to check-in records. The assertions treat each building array as area,
 * building and ground-floor ids, at indexes 0, 1 and 2. The final call checks that a building the
 * manager is not linked to yields no records.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Job J54: a housemaster (an app-manager token from the app sign-in) browses his areas and buildings,
 * their floors and rooms, the members and college of a room, and the check-in records.
 */
class MobileDormBrowseJobsTest extends HouseApplyTestBase {

    /**
     * getObj keeps each value as stored, and the expected values are strings, so ids and names
     * must come back as text.
     */
    private static List<Object> field(JSONArray list, String name) {
        return list.stream().map(o -> ((JSONObject) o).getObj(name)).collect(Collectors.toList());
    }

    @Test
    @DisplayName("J54 a housemaster sees his areas and buildings, a building's floors, a floor's rooms, a room's members and college, and check-in records")
    void housemasterBrowses() throws Exception {
        int manager = rows.insert("INSERT INTO auth_manager (account, nick_name, phone, is_deleted) VALUES (?, ?, ?, 0)",
                "hm" + rows.tag, "宿管" + rows.tag, "131" + rows.tag);
        int[] mine = rows.building(1);
        int[] second = rows.building(2);
        int[] notMine = rows.building(1);
        // Only the first two buildings are linked to the manager; notMine stays unlinked for the
        // last check.
        for (int lou : new int[]{mine[1], second[1]}) {
            rows.insert("INSERT INTO auth_manage_lou (manager_id, lou_id, is_deleted) VALUES (?, ?, 0)", manager, lou);
        }
        // A second floor is added so the floor list must return the ground floor first, then this
        // one.
        int upper = rows.insert("INSERT INTO dm_mode_dorm_lou_floor (lou_id, floor, sex, is_deleted) VALUES (?, '2', 1, 0)", mine[1]);
        int room = rows.room(mine, "101", 1, 1, 2);
        rows.room(mine, "102", 1, 1, 2);
        // An inspection item of type 2 on the ground floor is expected as the third entry of the
        // room list, typed "ceng".
        rows.insert("INSERT INTO dm_mode_inspect_quest (title, floor_id, type, is_deleted) VALUES ('一层公共区域', ?, 2, 0)", mine[2]);
        int college = rows.insert("INSERT INTO dm_mode_school_campus_college (name, is_deleted) VALUES (?, 0)", "学院" + rows.tag);
        int[] students = {rows.student("甲" + rows.tag, "1", 1), rows.student("乙" + rows.tag, "2", 1)};
        for (int i = 0; i < 2; i++) {
            // Room 101 was built with two beds, numbered "1" and "2", and each student is placed
            // in one of them, with the bed row and the student row both updated.
            int bed = jdbc.queryForObject("SELECT id FROM dm_mode_dorm WHERE room_id = ? AND number = ?", Integer.class, room, (i + 1) + "");
            jdbc.update("UPDATE dm_mode_dorm SET state = 1, student_id = ? WHERE id = ?", students[i], bed);
            jdbc.update("UPDATE dm_mode_student SET state = 1, bed_id = ?, college_id = ? WHERE id = ?", bed, college, students[i]);
        }
        // The app sign-in uses the phone and nick name given to the manager above.
        String token = SignIn.app(mvc, "131" + rows.tag, "宿管" + rows.tag);

        JSONArray areas = rows.get("/app/lou/area", token).getJSONArray("data");
        assertThat(field(areas, "id")).containsExactly(mine[0] + "", second[0] + "");
        assertThat(field(areas.getJSONObject(0).getJSONArray("lou"), "name")).containsExactly("楼" + rows.tag);
        assertThat(field(rows.get("/app/floor/list", token, "id", mine[1]).getJSONArray("data"), "id")).containsExactly(mine[2] + "", upper + "");
        JSONArray rooms = rows.get("/app/room/list", token, "id", mine[2]).getJSONArray("data");
        assertThat(field(rooms, "name")).containsExactly("101", "102", "一层公共区域");
        assertThat(rooms.getJSONObject(2).getStr("type")).isEqualTo("ceng");

        JSONArray members = rows.get("/app/record/list/room/member", token, "id", room).getJSONArray("data");
        assertThat(field(members, "name")).containsExactlyInAnyOrder("甲" + rows.tag, "乙" + rows.tag);
        assertThat(field(members, "bedName")).containsExactlyInAnyOrder("1", "2");
        assertThat(rows.get("/app/record/room/college", token, "id", room).getJSONObject("data").getStr("name")).isEqualTo("学院" + rows.tag);
        JSONArray records = rows.get("/app/check/in/record", token, "louId", mine[1]).getJSONArray("data");
        // Both placed students live in room 101, so two records come back for the linked building.
        assertThat(field(records, "roomNo")).containsExactly("101", "101");
        assertThat(field(records, "collegeName")).containsOnly("学院" + rows.tag);
        assertThat(rows.get("/app/check/in/record", token, "louId", notMine[1]).getJSONArray("data")).isEmpty();
    }
}
