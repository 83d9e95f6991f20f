/*
 * Checks the structure pages and their edit and delete endpoints for campuses, areas, buildings,
 * floors, rooms, beds, colleges and majors on the fixture campus. Deletes are first tried while
 * students still hold beds, and they must be refused. checkOutAll then empties those beds by SQL,
 * and the delete is expected to reach the rows below. Role-scoped area lists are checked through
 * extra managers made by manager(). Each manager signs in with its own token, and that token is
 * wrapped in a DormFixture for the calls.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DormStructureJobsTest extends DormJobsBase {

    private void checkOutAll() {
        // Frees every bed that holds a student of this campus. Those students get state 2 with no
        // bed, unlike the state 1 that resident sets, so the delete endpoints no longer find
        // residents.
        jdbc.update("UPDATE dm_mode_dorm SET state = 0, student_id = NULL WHERE student_id IN (SELECT id FROM dm_mode_student WHERE campus_id = ?)", f.campusId);
        jdbc.update("UPDATE dm_mode_student SET state = 2, bed_id = NULL WHERE campus_id = ?", f.campusId);
    }

    @Test
    @DisplayName("J17 campuses: listed by keyword, renamed, and deleted with colleges, buildings, floors, rooms, beds and students")
    void campuses() throws Exception {
        // The tag belongs only to this test's campus, so the keyword search is expected to find
        // exactly one record.
        JSONArray records = f.get("/campus/page", "keyword", f.tag).getJSONArray("data");
        assertThat(records).hasSize(1);
        // Sending the id makes insetOrUpdate rename the existing campus rather than add one.
        f.postId("/campus/insetOrUpdate", JSONUtil.createObj().set("id", f.campusId).set("name", "新校区" + f.tag));
        assertThat(jdbc.queryForObject("SELECT name FROM dm_mode_school_campus WHERE id = ?", String.class, f.campusId)).isEqualTo("新校区" + f.tag);

        // Without this step the delete is refused, as campusWithResidents shows.
        checkOutAll();
        // The delete is expected to remove the campus, its colleges, buildings, floors and beds.
        // It must also leave no live student of the campus.
        assertThat(f.post("/campus/deleted", JSONUtil.createObj().set("id", f.campusId)).getInt("code")).isEqualTo(200);
        assertThat(count("SELECT COUNT(*) FROM dm_mode_school_campus WHERE id = ?", f.campusId)).isZero();
        assertThat(count("SELECT COUNT(*) FROM dm_mode_school_campus_college WHERE campus_id = ?", f.campusId)).isZero();
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou WHERE campus_id = ?", f.campusId)).isZero();
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou_floor WHERE lou_id IN (?, ?)", f.lou1, f.lou2)).isZero();
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm WHERE room_id IN (?, ?)", f.room12, f.room21)).isZero();
        assertThat(count("SELECT COUNT(*) FROM dm_mode_student WHERE campus_id = ? AND is_deleted = 0", f.campusId)).isZero();
    }

    @Test
    @DisplayName("J17 a campus with students still in residence is not deleted, nor are the students of a campus listed before it")
    void campusWithResidents() throws Exception {
        // Ids go as a list of strings. The campus still has residents, so the refusal comes back
        // and both of its buildings stay.
        JSONObject answer = f.post("/campus/deletedByIds", JSONUtil.createObj().set("ids", List.of(String.valueOf(f.campusId))));
        assertThat(answer.getStr("msg")).isEqualTo("有学生未退宿");
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou WHERE campus_id = ?", f.campusId)).isEqualTo(2);

        // a campus listed before it keeps its students too
        int other = f.postId("/campus/insetOrUpdate", JSONUtil.createObj().set("name", "另一校区" + f.tag));
        // This student has no bed and belongs to another campus listed first in the same request.
        // The student is still not deleted, so the refusal is expected to cover the whole list.
        int kept = f.student("未住", 1, f.college1, 1, "2021");
        jdbc.update("UPDATE dm_mode_student SET campus_id = ? WHERE id = ?", other, kept);
        answer = f.post("/campus/deletedByIds", JSONUtil.createObj().set("ids", List.of(String.valueOf(other), String.valueOf(f.campusId))));
        assertThat(answer.getStr("msg")).isEqualTo("有学生未退宿");
        assertThat(count("SELECT is_deleted FROM dm_mode_student WHERE id = ?", kept)).isZero();
    }

    @Test
    @DisplayName("J18 dormitory areas: all areas, and those the signed-in manager or counsellor holds")
    void areas() throws Exception {
        // The signed-in admin sees both fixture areas, in the full list and in the role-scoped
        // list.
        JSONArray all = f.get("/campus/area/page").getJSONArray("data");
        assertThat(all.stream().map(o -> ((JSONObject) o).getInt("id"))).contains(f.area1, f.area2);
        JSONArray admin = f.get("/campus/role/manager/area/page").getJSONArray("data");
        assertThat(admin.stream().map(o -> ((JSONObject) o).getInt("id"))).contains(f.area1, f.area2);

        // A manager with role 2 given building 2 sees only area 2, the building's area. A manager
        // with role 40 given college 1 sees only area 1, the area that holds college 1's
        // residents.
        DormFixture keeper = new DormFixture(mvc, jdbc, manager("lou" + f.tag, 2, "INSERT INTO auth_manage_lou (manager_id, lou_id, is_deleted) VALUES (?, ?, 0)", f.lou2));
        assertThat(keeper.get("/campus/role/manager/area/page").getJSONArray("data").stream().map(o -> ((JSONObject) o).getInt("id")))
                .containsExactly(f.area2);
        DormFixture counsellor = new DormFixture(mvc, jdbc, manager("fdy" + f.tag, 40, "INSERT INTO auth_manage_college (manager_id, college_id, is_deleted) VALUES (?, ?, 0)", f.college1));
        assertThat(counsellor.get("/campus/role/manager/area/page").getJSONArray("data").stream().map(o -> ((JSONObject) o).getInt("id")))
                .containsExactly(f.area1);
    }

    /** A manager with the role and a role of his own (sign-in needs a live role), made through the role and manager
     *  pages, given one building or college; signs in by account (J02). */
    private String manager(String account, int roleId, String grant, int what) throws Exception {
        // A role named after the account is made first. The manager then gets roleId plus that
        // role's id, looked up by name with MAX(id).
        f.post("/auth/manager/ops/role/edit", JSONUtil.createObj().set("name", account));
        f.post("/auth/manager/ops/manager/edit", JSONUtil.createObj().set("account", account).set("password", "pw").set("nickName", account)
                .set("phone", "13800000000").set("roleIds", List.of(roleId, count("SELECT MAX(id) FROM auth_role WHERE name = ?", account))));
        // The new manager's id is read back by account. The grant SQL then binds the manager id
        // and the building or college id, in that order.
        int id = count("SELECT MAX(id) FROM auth_manager WHERE account = ?", account);
        jdbc.update(grant, id, what);
        return SignIn.manager(mvc, account);
    }

    @Test
    @DisplayName("J19 buildings: page with area, campus and sex type, pickers, and delete with floors, rooms and beds")
    void buildings() throws Exception {
        // Both fixture buildings match the tag. Building 1 mixes a male and a female floor and
        // shows sexType 3, while building 2's single male floor shows 1. The type 1 filter keeps
        // only building 2.
        JSONArray page = f.get("/lou_dong/page", "keyword", f.tag).getJSONArray("data");
        assertThat(page).hasSize(2);
        JSONObject lou1 = find(page, f.lou1);
        figures(lou1, "areaName", "东区" + f.tag, "campusName", "校区" + f.tag, "sexType", "3");
        assertThat(find(page, f.lou2).getStr("sexType")).isEqualTo("1");
        JSONArray male = f.get("/lou_dong/page", "keyword", f.tag, "type", "1").getJSONArray("data");
        assertThat(male).hasSize(1);
        assertThat(male.getJSONObject(0).getInt("id")).isEqualTo(f.lou2);

        // Area 1 has one building.
        assertThat(f.get("/lou_dong/lou/list", "id", f.area1).getJSONArray("data")).hasSize(1);
        assertThat(f.get("/lou_dong/lou/listAll", "length", -1).getJSONArray("data").stream().map(o -> ((JSONObject) o).getInt("id")))
                .contains(f.lou1, f.lou2);
        // Building 1 in the picker shows 2 floors, 3 rooms and typeId 3.
        JSONObject all = f.get("/lou_dong/lou/listAll", "areaId", f.area1).getJSONArray("data").getJSONObject(0);
        figures(all, "dormCount", 2, "roomCount", 3, "typeId", "3");

        // Building 2 still has 戊 in a bed, so the first delete is refused. After checkOutAll the
        // delete succeeds and takes the floors and beds with it.
        assertThat(f.post("/lou_dong/deleted", JSONUtil.createObj().set("id", f.lou2)).getStr("msg")).isEqualTo("有未退宿床位，请先操作退宿");
        checkOutAll();
        assertThat(f.post("/lou_dong/deleted", JSONUtil.createObj().set("id", f.lou2)).getInt("code")).isEqualTo(200);
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou_floor WHERE lou_id = ?", f.lou2)).isZero();
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm WHERE room_id = ?", f.room21)).isZero();
    }

    @Test
    @DisplayName("J19 a building's new user type and orientation reach its floors and rooms")
    void buildingEdit() throws Exception {
        // Sets direction 1 on floor 1's two rooms, so the check below can see the building's new
        // orientation replace it.
        jdbc.update("UPDATE dm_mode_dorm_lou_floor_room SET direction = 1 WHERE floor_id = ?", f.floor11);
        f.postId("/lou_dong/insetOrUpdate", JSONUtil.createObj().set("id", f.lou1).set("campusId", f.campusId).set("areaId", String.valueOf(f.area1))
                .set("louDong", "1幢" + f.tag).set("seq", 1).set("userType", "3").set("orientation", 34));
        // Building 1's three rooms take user type 3. After orientation 34, floor 1's two rooms are
        // expected to hold direction 3 instead of 1.
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou_floor_room WHERE lou_id = ? AND user_type = '3'", f.lou1)).isEqualTo(3);
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou_floor_room WHERE floor_id = ? AND direction = 3", f.floor11)).isEqualTo(2);
    }

    private static JSONObject find(JSONArray list, int id) {
        // Throws NoSuchElementException, failing the test, when no entry has the id.
        return list.stream().map(o -> (JSONObject) o).filter(o -> o.getInt("id") == id).findFirst().orElseThrow();
    }

    @Test
    @DisplayName("J20 floors: page, the floor picker with its rooms and counts, the room's beds, batch edit and delete")
    void floors() throws Exception {
        // Building 1's two floors, each shown with its building and area name.
        JSONArray page = f.get("/floor/page", "louId", f.lou1).getJSONArray("data");
        assertThat(page).hasSize(2);
        assertThat(find(page, f.floor11).getStr("louName")).isEqualTo("1幢" + f.tag);
        assertThat(find(page, f.floor11).getStr("caName")).isEqualTo("东区" + f.tag);

        JSONArray floors = f.get("/floor/getlou", "id", f.lou1).getJSONArray("data");
        JSONObject floor1 = find(floors, f.floor11);
        // Floor 1 has 2 rooms, 3 residents, 5 free beds (8 minus 3) and 1 empty room. Its first
        // room entry counts 4 beds.
        figures(floor1, "sumCount", 2, "studentCount", 3, "nullBed", 5, "nullFloor", 1);
        assertThat(floor1.getJSONArray("floorRooms").getJSONObject(0).getInt("count")).isEqualTo(4);
        // status 1: only empty rooms; floor 2 (one resident) drops out
        JSONArray empty = f.get("/floor/getlou", "id", f.lou1, "status", 1).getJSONArray("data");
        // With status 1, only floor 1 remains, and it shows just the 4 free beds of its empty
        // room.
        assertThat(empty).hasSize(1);
        assertThat(empty.getJSONObject(0).getInt("nullBed")).isEqualTo(4);

        // Room 101's four beds carry the address campus/building/floor/room. A free bed shows 空闲
        // as its student name.
        JSONArray beds = f.get("/floor/getroom", "id", f.rooms11.get(0)).getJSONArray("data");
        assertThat(beds).hasSize(4);
        assertThat(beds.getJSONObject(0).getStr("address")).isEqualTo("校区" + f.tag + "/1幢" + f.tag + "/1/101");
        assertThat(beds.stream().map(o -> ((JSONObject) o).getStr("studentName"))).contains("甲" + f.tag, "空闲");

        // The batch edit sets religious and room size type on both rooms of floor 1.
        f.post("/floor/batch-edit/room", JSONUtil.createObj().set("floorId", f.floor11).set("religious", "无").set("roomSizeType", 2));
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou_floor_room WHERE floor_id = ? AND religious = '无' AND room_size_type = 2", f.floor11)).isEqualTo(2);

        // The single delete is refused while residents remain. After checkOutAll, deletedByIds
        // removes the floor's rooms.
        assertThat(f.post("/floor/deleted", JSONUtil.createObj().set("id", f.floor11)).getStr("msg")).isEqualTo("有未退宿床位，请先操作退宿");
        checkOutAll();
        f.post("/floor/deletedByIds", JSONUtil.createObj().set("ids", List.of(String.valueOf(f.floor11))));
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou_floor_room WHERE floor_id = ?", f.floor11)).isZero();
    }

    @Test
    @DisplayName("J20 a floor's sex: refused against its residents, passed down to its rooms; the picker needs an id")
    void floorSex() throws Exception {
        // Floor 1 holds three men, so changing it to sex 2 is refused. Floor 2 already has a
        // woman, so sex 2 with user type 3 is accepted and reaches its room.
        JSONObject refused = f.post("/floor/insetOrUpdate", JSONUtil.createObj().set("id", f.floor11).set("louId", f.lou1).set("floor", "1").set("sex", 2));
        assertThat(refused.getStr("msg")).isEqualTo("楼层中入住的学生与床位性别不符");
        f.postId("/floor/insetOrUpdate", JSONUtil.createObj().set("id", f.floor12).set("louId", f.lou1).set("floor", "2").set("sex", 2).set("userType", "3"));
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou_floor_room WHERE floor_id = ? AND sex = 2 AND user_type = '3'", f.floor12)).isEqualTo(1);
        // Each picker answers a missing id with its own message.
        assertThat(f.get("/floor/getlou").getStr("msg")).isEqualTo("需要id");
        assertThat(f.get("/floor/getroom").getStr("msg")).isEqualTo("请传id");
    }

    @Test
    @DisplayName("J21 rooms: page with names, a new room with its beds, bed count changes, room types and delete")
    void rooms() throws Exception {
        // Floor 1's two rooms, each shown with its floor and building name.
        JSONArray page = f.get("/room_no/page", "id", f.floor11).getJSONArray("data");
        assertThat(page).hasSize(2);
        assertThat(page.getJSONObject(0).getStr("floorName")).isEqualTo("1");
        assertThat(page.getJSONObject(0).getStr("louName")).isEqualTo("1幢" + f.tag);

        String name = "R" + f.tag;
        // Room type 1 with bedCount 3 is expected to create three beds for the new room.
        JSONObject room = JSONUtil.createObj().set("floorId", String.valueOf(f.floor12)).set("roomName", name).set("roomType", 1).set("bedCount", 3).set("direction", 1);
        assertThat(f.post("/room_no/save/room", room).getInt("code")).isEqualTo(200);
        int roomId = count("SELECT id FROM dm_mode_dorm_lou_floor_room WHERE room_no = ?", name);
        assertThat(f.beds(roomId)).hasSize(3);
        // Posting the same name again without an id is refused as a duplicate.
        assertThat(f.post("/room_no/save/room", room).getStr("msg")).isEqualTo("房间已经存在");
        // With the id set, the same call edits the room: going from 3 to 5 beds adds two, and
        // going from 5 to 2 removes three.
        f.post("/room_no/save/room", room.set("id", roomId).set("bedCount", 5));
        assertThat(f.beds(roomId)).hasSize(5);
        f.post("/room_no/save/room", room.set("bedCount", 2));
        assertThat(f.beds(roomId)).hasSize(2);
        f.post("/room_no/save/room", room.set("bedCount", 4));
        // After shrinking and growing to 4, the live beds must still have four distinct numbers.
        assertThat(jdbc.queryForList("SELECT DISTINCT number FROM dm_mode_dorm WHERE room_id = ? AND is_deleted = 0", String.class, roomId)).hasSize(4);
        // Switching to room type 2 removes every bed of the room.
        f.post("/room_no/save/room", room.set("roomType", 2));
        assertThat(f.beds(roomId)).isEmpty();
        // Room 101 has 3 residents, so cutting it to 2 beds is refused, and the message gives the
        // resident count.
        JSONObject full = JSONUtil.createObj().set("id", f.rooms11.get(0)).set("floorId", String.valueOf(f.floor11)).set("roomName", "101").set("roomType", 1).set("bedCount", 2);
        assertThat(f.post("/room_no/save/room", full).getStr("msg")).isEqualTo("有3人入住，无法编辑床位");

        assertThat(f.get("/room_no/room/type").getJSONArray("data").stream().map(o -> ((JSONObject) o).getStr("roomTypeName")))
                .contains("宿舍", "非宿舍");

        // Editing an existing room changes its number, status and explain. explain is backquoted
        // in the check because EXPLAIN is a reserved word in MySQL.
        f.postId("/room_no/insetOrUpdate", JSONUtil.createObj().set("id", roomId).set("roomNo", name + "X").set("status", 1).set("explain", "维修"));
        assertThat(jdbc.queryForObject("SELECT CONCAT(room_no, `explain`, status) FROM dm_mode_dorm_lou_floor_room WHERE id = ?", String.class, roomId))
                .isEqualTo(name + "X维修1");
        // Deleting the room removes both the room row and its beds.
        f.post("/room_no/deleted", JSONUtil.createObj().set("id", roomId));
        assertThat(count("SELECT COUNT(*) FROM dm_mode_dorm_lou_floor_room WHERE id = ?", roomId)).isZero();
        assertThat(f.beds(roomId)).isEmpty();
    }

    @Test
    @DisplayName("J22 beds: page with room, floor, building and area, add, and delete (not an occupied bed)")
    void beds() throws Exception {
        String name = "B" + f.tag;
        // A 2-bed room on the female floor 2, plus the added bed number 9, gives a known page of
        // three beds.
        f.post("/room_no/save/room", JSONUtil.createObj().set("floorId", String.valueOf(f.floor12)).set("roomName", name).set("roomType", 1).set("bedCount", 2));
        int roomId = count("SELECT id FROM dm_mode_dorm_lou_floor_room WHERE room_no = ?", name);
        int added = f.postId("/bed/insetOrUpdate", JSONUtil.createObj().set("roomId", roomId).set("number", "9"));
        JSONArray page = f.get("/bed/page", "keyword", name).getJSONArray("data");
        assertThat(page).hasSize(3);
        JSONObject bed = find(page, added);
        // The bed page joins room, building, area and floor sex. notIn leaves out the given bed.
        figures(bed, "roomNo", name, "louName", "1幢" + f.tag, "caName", "东区" + f.tag, "flSex", 2);
        assertThat(f.get("/bed/page", "keyword", name, "notIn", added).getJSONArray("data")).hasSize(2);

        int occupied = f.beds(f.rooms11.get(0)).get(0);
        // A batch that includes 甲's occupied bed is refused. Deleting just the added bed brings
        // the room back to 2 beds.
        assertThat(f.post("/bed/deletedByIds", JSONUtil.createObj().set("ids", List.of(String.valueOf(added), String.valueOf(occupied)))).getStr("msg"))
                .isEqualTo("有未退宿床位，请先操作退宿");
        f.post("/bed/deleted", JSONUtil.createObj().set("id", added));
        assertThat(f.beds(roomId)).hasSize(2);
    }

    @Test
    @DisplayName("J24 colleges: page with campus name, and delete with their majors")
    void colleges() throws Exception {
        // The keyword finds college A with its campus name. Deleting the college is expected to
        // remove the major just added to it as well.
        JSONArray page = f.get("/college/page", "keyword", "学院A" + f.tag).getJSONArray("data");
        assertThat(page).hasSize(1);
        assertThat(page.getJSONObject(0).getStr("campusName")).isEqualTo("校区" + f.tag);
        f.postId("/specialty/insetOrUpdate", JSONUtil.createObj().set("name", "专业" + f.tag).set("campusId", f.campusId).set("collegeId", f.college1));
        f.post("/college/deletedByIds", JSONUtil.createObj().set("ids", List.of(String.valueOf(f.college1))));
        assertThat(count("SELECT COUNT(*) FROM dm_mode_school_campus_college WHERE id = ?", f.college1)).isZero();
        assertThat(count("SELECT COUNT(*) FROM dm_mode_school_campus_specialty WHERE college_id = ?", f.college1)).isZero();
    }

    @Test
    @DisplayName("J25 majors: add, page with college and campus names, picker by campus and college, delete")
    void majors() throws Exception {
        int m1 = f.postId("/specialty/insetOrUpdate", JSONUtil.createObj().set("name", "数学" + f.tag).set("campusId", f.campusId).set("collegeId", f.college1));
        int m2 = f.postId("/specialty/insetOrUpdate", JSONUtil.createObj().set("name", "物理" + f.tag).set("campusId", f.campusId).set("collegeId", f.college1));
        // Both majors of college 1 are listed by college id, by the college name as keyword, and
        // through the campus and college picker. deleteds then removes both.
        JSONArray page = f.get("/specialty/page", "id", f.college1).getJSONArray("data");
        assertThat(page).hasSize(2);
        assertThat(page.getJSONObject(0).getStr("xyName")).isEqualTo("学院A" + f.tag);
        assertThat(f.get("/specialty/page", "keyword", "学院A" + f.tag).getJSONArray("data")).hasSize(2);
        assertThat(f.get("/specialty/query/list", "campusId", f.campusId, "collegeId", f.college1).getJSONArray("data")).hasSize(2);
        f.post("/specialty/deleteds", JSONUtil.createObj().set("ids", List.of(String.valueOf(m1), String.valueOf(m2))));
        assertThat(count("SELECT COUNT(*) FROM dm_mode_school_campus_specialty WHERE college_id = ?", f.college1)).isZero();
    }

    @Test
    @DisplayName("J25 a major needs a name, a campus and a college")
    void majorChecks() throws Exception {
        // Fields are checked in order: a missing name is reported first, then campus, then
        // college, and each has its own message.
        assertThat(f.post("/specialty/insetOrUpdate", JSONUtil.createObj().set("campusId", f.campusId)).getStr("msg")).isEqualTo("请填写专业");
        assertThat(f.post("/specialty/insetOrUpdate", JSONUtil.createObj().set("name", "x")).getStr("msg")).isEqualTo("请选择学区");
        assertThat(f.post("/specialty/insetOrUpdate", JSONUtil.createObj().set("name", "x").set("campusId", f.campusId)).getStr("msg")).isEqualTo("请选择学院");
    }
}
