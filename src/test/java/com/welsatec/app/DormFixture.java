package com.welsatec.app;

import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * A small campus made through the program's own endpoints (campus, buildings, floors with rooms and beds)
 * plus rows the jobs only read (areas, colleges, students living in beds):
 * area 1: building 1 with floor 1 (male, 2 rooms x 4 beds) and floor 2 (female, 1 room x 2 beds);
 * area 2: building 2 with floor 1 (male, 1 room x 3 beds).
 * Residents: three men of college 1 (grade 2021, two 本科生, one 研究生) in floor 1's first room, one woman of
 * college 2 (2022, 本科生) on floor 2, one man of college 2 (2022, 留学生) in building 2.
 */
final class DormFixture {

    final MockMvc mvc;
    final JdbcTemplate jdbc;
    final String token;
    /**
     * 8 hex characters in every name, so fixtures built in one database don't clash.
     */
    final String tag = IdUtil.fastSimpleUUID().substring(0, 8);
    int campusId;
    int area1;
    int area2;
    int lou1;
    int lou2;
    int floor11;
    int floor12;
    int floor21;
    int college1;
    int college2;
    List<Integer> rooms11;
    int room12;
    int room21;

    /**
     * Signs in as admin. Only build() fills the ids.
     */
    private DormFixture(MockMvc mvc, JdbcTemplate jdbc) throws Exception {
        this(mvc, jdbc, SignIn.admin(mvc));
    }

    /** Calls the endpoints with another sign-in's token. */
    DormFixture(MockMvc mvc, JdbcTemplate jdbc, String token) {
        this.mvc = mvc;
        this.jdbc = jdbc;
        this.token = token;
    }

    static DormFixture build(MockMvc mvc, JdbcTemplate jdbc) throws Exception {
        DormFixture f = new DormFixture(mvc, jdbc);
        // Order matters: areas, colleges and buildings need campusId, floors need the building,
        // and rooms and beds are read only after their floor exists.
        f.campusId = f.postId("/campus/insetOrUpdate", JSONUtil.createObj().set("name", "校区" + f.tag));
        f.area1 = f.area("东区" + f.tag);
        f.area2 = f.area("西区" + f.tag);
        f.college1 = f.postId("/college/insetOrUpdate", JSONUtil.createObj().set("campusId", f.campusId).set("name", "学院A" + f.tag));
        f.college2 = f.postId("/college/insetOrUpdate", JSONUtil.createObj().set("campusId", f.campusId).set("name", "学院B" + f.tag));
        f.lou1 = f.lou(f.area1, "1幢" + f.tag, 1);
        f.lou2 = f.lou(f.area2, "2幢" + f.tag, 2);
        // The endpoint makes the rooms and beds: 2 rooms × 4 beds, sex 1.
        f.floor11 = f.floor(f.lou1, "1", 1, 2, 4);
        f.floor12 = f.floor(f.lou1, "2", 2, 1, 2);
        f.floor21 = f.floor(f.lou2, "1", 1, 1, 3);
        f.rooms11 = f.rooms(f.floor11);
        f.room12 = f.rooms(f.floor12).get(0);
        f.room21 = f.rooms(f.floor21).get(0);
        // Rooms are ordered by room_no and beds by number, so index 0 is the first of each.
        List<Integer> beds = f.beds(f.rooms11.get(0));
        f.resident("甲" + f.tag, 1, f.college1, 1, "2021", beds.get(0));
        f.resident("乙" + f.tag, 1, f.college1, 1, "2021", beds.get(1));
        // Type 1 is 本科生, 3 研究生, 4 留学生.
        f.resident("丙" + f.tag, 1, f.college1, 3, "2021", beds.get(2));
        f.resident("丁" + f.tag, 2, f.college2, 1, "2022", f.beds(f.room12).get(0));
        f.resident("戊" + f.tag, 1, f.college2, 4, "2022", f.beds(f.room21).get(0));
        return f;
    }

    int area(String name) {
        jdbc.update("INSERT INTO dm_mode_dorm_area (name, campus_id, is_deleted, create_time) VALUES (?, ?, 0, NOW())", name, campusId);
        // The tagged name finds the new row; MAX(id) picks the latest if the name repeats.
        return jdbc.queryForObject("SELECT MAX(id) FROM dm_mode_dorm_area WHERE name = ?", Integer.class, name);
    }

    int lou(int areaId, String name, int seq) throws Exception {
        return postId("/lou_dong/insetOrUpdate", JSONUtil.createObj().set("campusId", campusId).set("areaId", String.valueOf(areaId))
                .set("louDong", name).set("seq", seq).set("userType", "1"));
    }

    int floor(int louId, String floor, int sex, int rooms, int beds) throws Exception {
        return postId("/floor/insetOrUpdate", JSONUtil.createObj().set("louId", louId).set("floor", floor).set("sex", sex)
                .set("userType", "1").set("roomNumber", rooms).set("dormNumber", beds));
    }

    List<Integer> rooms(int floorId) {
        return jdbc.queryForList("SELECT id FROM dm_mode_dorm_lou_floor_room WHERE floor_id = ? AND is_deleted = 0 ORDER BY room_no", Integer.class, floorId);
    }

    List<Integer> beds(int roomId) {
        return jdbc.queryForList("SELECT id FROM dm_mode_dorm WHERE room_id = ? AND is_deleted = 0 ORDER BY number", Integer.class, roomId);
    }

    /** A live student of this campus (grade, type, sex, college) checked in to the bed. */
    int resident(String name, int sex, int collegeId, int type, String grade, int bedId) {
        int id = student(name, sex, collegeId, type, grade);
        // Written straight to the table, bypassing check-in. Bed and student are set on both sides
        // so they agree.
        jdbc.update("UPDATE dm_mode_dorm SET state = 1, student_id = ? WHERE id = ?", id, bedId);
        jdbc.update("UPDATE dm_mode_student SET state = 1, status = 1, bed_id = ? WHERE id = ?", bedId, id);
        return id;
    }

    int student(String name, int sex, int collegeId, int type, String grade) {
        // The name carries the tag. hashCode can be negative, e.g. "S1a2b3c4d-123". A repeated
        // name repeats the number, and MAX(id) then picks the newest row.
        String number = "S" + tag + name.hashCode();
        jdbc.update("INSERT INTO dm_mode_student (name, sex, student_number, grade, campus_id, college_id, type, state, is_deleted, create_time)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, 0, 0, NOW())", name, sex, number, grade, campusId, collegeId, type);
        return jdbc.queryForObject("SELECT MAX(id) FROM dm_mode_student WHERE student_number = ?", Integer.class, number);
    }

    int postId(String path, JSONObject body) throws Exception {
        JSONObject answer = post(path, body);
        // Any code other than 200 stops the fixture, with the whole answer in the message.
        if (answer.getInt("code") != 200) {
            throw new IllegalStateException(path + ": " + answer);
        }
        // "data" holds the new row's id.
        return answer.getInt("data");
    }

    JSONObject post(String path, Object body) throws Exception {
        return Api.post(mvc, token, path, body);
    }

    /** GET with name/value pairs. */
    JSONObject get(String path, Object... params) throws Exception {
        return Api.get(mvc, token, path, params);
    }
}
