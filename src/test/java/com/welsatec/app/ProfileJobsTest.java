/*
 * Checks the profile endpoints as several kinds of signed-in user, all built from rows inserted
 * directly with tagged names. The first test places a student in a new bed, then sets up a manager
 * with a role, a managed building and a granted module, and reads the same profile endpoint with
 * each user's token, plus the app user info for an app manager and for the student. The second
 * test registers an international student, fills in his profile, moves him between rooms and
 * checks what he and two counsellors can read. lastId is used throughout to pick up the row just
 * inserted, so it assumes no other row lands in the same table in between.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.kepai.base.utils.PasswordUtils;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The mobile "my profile" views (J05) and the international student's own profile (J04).
 */
@SpringBootTest
@AutoConfigureMockMvc
class ProfileJobsTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * A snowflake id keeps each run's names and numbers distinct from rows left behind by earlier
     * runs.
     */
    private final String tag = IdUtil.getSnowflakeNextIdStr();

    private JSONObject get(String path, String token) throws Exception {
        return Api.get(mvc, token, path).getJSONObject("data");
    }

    private int lastId(String table) {
        return jdbc.queryForObject("SELECT MAX(id) FROM " + table, Integer.class);
    }

    /** A building with one room and bed; gives the bed's id. */
    private int bed(String lou, String room, String number) {
        jdbc.update("INSERT INTO dm_mode_dorm_lou (lou_dong) VALUES (?)", lou);
        jdbc.update("INSERT INTO dm_mode_dorm_lou_floor (lou_id, floor) VALUES (?, '1')", lastId("dm_mode_dorm_lou"));
        jdbc.update("INSERT INTO dm_mode_dorm_lou_floor_room (floor_id, lou_id, room_no) VALUES (?, ?, ?)", lastId("dm_mode_dorm_lou_floor"), lastId("dm_mode_dorm_lou"), room);
        jdbc.update("INSERT INTO dm_mode_dorm (room_id, number, state) VALUES (?, ?, 1)", lastId("dm_mode_dorm_lou_floor_room"), number);
        return lastId("dm_mode_dorm");
    }

    @Test
    @DisplayName("J05 home profile: a student sees his college and bed; a manager his buildings and granted modules; an app manager his roles")
    void homeProfile() throws Exception {
        jdbc.update("INSERT INTO dm_mode_school_campus_college (name) VALUES (?)", "学院" + tag);
        String number = "S" + tag;
        jdbc.update("INSERT INTO dm_mode_student (name, student_number, college_id, bed_id, state) VALUES ('学生丁', ?, ?, ?, 1)",
                number, lastId("dm_mode_school_campus_college"), bed("楼" + tag, "101", "2"));
        // /login/auto with the student number in the cas_user header gives a mobile token for that
        // student.
        String student = Api.call(mvc, MockMvcRequestBuilders.get("/login/auto").param("from", "mobile").header("cas_user", number), null)
                .getJSONObject("data").getStr("token");
        JSONObject mine = get("/app/index/student/information", student);
        assertThat(mine.getStr("collegeName")).isEqualTo("学院" + tag);
        assertThat(mine.getStr("louName") + mine.getStr("roomNo") + "-" + mine.getStr("bedName")).isEqualTo("楼" + tag + "101-2");
        // A student is expected to have no jurisdiction list.
        assertThat(mine.getJSONArray("jurisdiction")).isNull();

        // A manager id that no student has: the endpoint looks the token's id up as a student first.
        int managerId = lastId("dm_mode_student") + 1000 + lastId("auth_manager");
        // The id is zero-padded to eight digits, so id 1070 gives "13500001070", a phone tied to
        // this manager.
        String phone = "135" + String.format("%08d", managerId);
        jdbc.update("INSERT INTO auth_manager (id, account, nick_name, phone) VALUES (?, ?, '宿管员', ?)", managerId, "h" + tag, phone);
        jdbc.update("INSERT INTO auth_role (name) VALUES (?)", "角色" + tag);
        int role = lastId("auth_role");
        jdbc.update("INSERT INTO auth_manager_role (manager_id, role_id) VALUES (?, ?)", managerId, role);
        jdbc.update("INSERT INTO auth_manage_lou (manager_id, lou_id) VALUES (?, ?)", managerId, lastId("dm_mode_dorm_lou"));
        jdbc.update("INSERT INTO auth_modulesub (module_id, name, path, type) VALUES (0, '检查', ?, 2)", "/check/" + tag);
        // The module is granted through the role, and the role goes to the manager, so its path
        // shows up as his jurisdiction.
        jdbc.update("INSERT INTO auth_role_action (role_id, module_id) VALUES (?, ?)", role, lastId("auth_modulesub"));

        JSONObject manager = get("/app/index/student/information", SignIn.manager(mvc, "h" + tag));
        assertThat(manager.getStr("studentNumber")).isEqualTo("h" + tag);
        assertThat(manager.getJSONArray("tubeLou").toList(String.class)).containsExactly("楼" + tag);
        assertThat(manager.getJSONArray("jurisdiction").toList(String.class)).containsExactly("/check/" + tag);

        // This is an app sign-in by phone and nick name, which yields the role and building view.
        JSONObject app = get("/app/user/info", SignIn.app(mvc, phone, "宿管员"));
        assertThat(app.getStr("roleName")).isEqualTo("角色" + tag);
        assertThat(app.getJSONArray("louIds").getJSONObject(0).getStr("louDong")).isEqualTo("楼" + tag);

        // The student's phone reuses the manager's digits behind a different prefix, so his app
        // sign-in cannot land on the manager.
        jdbc.update("UPDATE dm_mode_student SET phone = ? WHERE student_number = ?", "136" + phone.substring(3), number);
        JSONObject own = get("/app/user/info", SignIn.app(mvc, "136" + phone.substring(3), "学生丁"));
        assertThat(own.getStr("studentNumber")).isEqualTo(number);
        assertThat(own.getStr("coName") + own.getStr("louName") + own.getStr("roomName")).isEqualTo("学院" + tag + "楼" + tag + "101");
    }

    @Test
    @DisplayName("J04 international student: registers, fills in his profile and reads it back with his room and former room; his counsellor reads it, another does not")
    void internationalProfile() throws Exception {
        // The counsellor id is placed above every existing manager id and kept as a string for the
        // inserts.
        String counselor = "" + (lastId("auth_manager") + 1000);
        jdbc.update("INSERT INTO auth_manager (id, account, nick_name) VALUES (?, ?, '辅导员')", counselor, "f" + tag);
        // Two counsellor mobile users: f is tied to the counsellor created above, g to user type
        // id '0'.
        jdbc.update("INSERT INTO dm_mobile_user (account, password, user_type, user_type_id) VALUES (?, ?, 'counselor', ?), (?, ?, 'counselor', '0')",
                "f" + tag, PasswordUtils.buildPassword("pw-f"), counselor, "g" + tag, PasswordUtils.buildPassword("pw-g"));
        Api.post(mvc, null, "/app/user/register", JSONUtil.createObj().set("account", "i" + tag).set("password", "pw-i"));
        String token = SignIn.mobile(mvc, "i" + tag, "pw-i");
        // Right after registering, the profile has no student number yet.
        assertThat(get("/app/user/international/info", token).getStr("studentNumber")).isNull();

        Api.post(mvc, token, "/app/user/international/info/update", JSONUtil.createObj().set("name", "Ann").set("sex", 1).set("studentNumber", "I" + tag)
                .set("nationality", "NZ").set("educationalSystem", "4").set("counselorId", counselor));
        // The profile update is what creates the student row, found here by the number it was
        // given.
        int id = jdbc.queryForObject("SELECT id FROM dm_mode_student WHERE student_number = ?", Integer.class, "I" + tag);
        // Checked in to 201, then moved 201 -> 202 -> 201 through the room change: his former room is 202.
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int floor = d.floor("2", 1);
        int room201 = d.room(floor, "201", 1);
        int room202 = d.room(floor, "202", 1);
        d.checkIn(room201, id);
        for (int room : new int[]{room202, room201}) {
            assertThat(d.post("/student/accommodation/adjustment", JSONUtil.createObj().set("id", id).set("roomId", room).set("outText", "调宿")).getInt("code")).isEqualTo(200);
        }

        JSONObject info = get("/app/user/international/info", token);
        // The answer is expected to render educational system "4" as "4年" and to carry type 4.
        assertThat(info.getStr("nationality") + info.getStr("educationalSystem") + info.getInt("type")).isEqualTo("NZ4年4");
        assertThat(info.getStr("louName") + info.getStr("roomName")).isEqualTo(d.tag + "201");
        assertThat(info.getJSONObject("oldRoom").getStr("roomNo")).isEqualTo("202");
        // Only f, whose counsellor id was set on the profile, can read the student; g gets no name
        // back.
        assertThat(get("/app/user/student/info/byId?studentId=" + id, SignIn.mobile(mvc, "f" + tag, "pw-f")).getStr("name")).isEqualTo("Ann");
        assertThat(get("/app/user/student/info/byId?studentId=" + id, SignIn.mobile(mvc, "g" + tag, "pw-g")).getStr("name")).isNull();
    }
}
