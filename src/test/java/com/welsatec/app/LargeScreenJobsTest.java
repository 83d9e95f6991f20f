/*
 * Drives the public large-screen endpoints without a token and checks their figures against the
 * dorm rows reachable through the inherited base class, passing an area id wherever a campusId is
 * asked for. A fresh caller is built before each test; list and one unwrap the answer's data as an
 * array or an object, and field pulls one column of an array out as strings, so counts compare as
 * text such as "3". Some tests first add rows through JdbcTemplate (a housemaster, dorm-change
 * records, a major), and their later calls depend on those inserts having run. The tests cover
 * occupancy, floors and beds, residents, check-ins and move-outs, and the pickers with their error
 * messages.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** The public large screen, called without a token, on the fixture's campus (campusId: the area). */
class LargeScreenJobsTest extends DormJobsBase {

    DormFixture screen;

    @BeforeEach
    void screen() {
        // Rebuilt before every test, so no state left by one test's caller carries into the next.
        screen = new DormFixture(mvc, jdbc, "");
    }

    private JSONArray list(String path, Object... params) throws Exception {
        return screen.get("/large/screen/home/" + path, params).getJSONArray("data");
    }

    private JSONObject one(String path, Object... params) throws Exception {
        return screen.get("/large/screen/home/" + path, params).getJSONObject("data");
    }

    /**
     * getStr turns every value into text, which is why numeric figures below are expected as
     * strings.
     */
    private static List<String> field(JSONArray rows, String name) {
        return rows.stream().map(o -> ((JSONObject) o).getStr(name)).collect(Collectors.toList());
    }

    @Test
    @DisplayName("J67 occupancy large screen: an area's buildings, beds and residents, one building's details")
    void occupancy() throws Exception {
        // Area 1 is expected to hold exactly one building, of type "3".
        JSONArray lous = list("lou/list", "campusId", f.area1);
        assertThat(field(lous, "louName")).containsExactly("1幢" + f.tag);
        assertThat(field(lous, "type")).containsExactly("3");
        figures(one("statistics", "campusId", f.area1), "dormCount", 10, "yrz", 4);
        figures(one("statistics", "campusId", f.area2, "id", f.lou2), "dormCount", 3, "yrz", 1);
        figures(one("lou/listAll", "campusId", f.area1, "louId", f.lou1), "id", f.lou1, "louCount", 10, "roomCount", 3, "dormCount", 2, "yrz", 4);
        assertThat(field(list("list/campus"), "id")).contains(String.valueOf(f.area1), String.valueOf(f.area2));

        JSONObject details = one("details/lou", "id", f.lou1);
        // The figures must add up: bedCount 10 is yrzCount 4 plus nullBed 6.
        figures(details, "louName", "1幢" + f.tag, "type", "3", "bedCount", 10, "yrzCount", 4, "nullBed", 6);
        // Order matters here: the four residents are expected to split as 3 then 1.
        assertThat(details.getJSONArray("sexCount")).containsExactly("3", "1");
        assertThat(details.getJSONArray("year")).containsExactly("2021", "2022");
        assertThat(details.getJSONArray("college")).containsExactly("学院A" + f.tag, "学院B" + f.tag);

        jdbc.update("INSERT INTO dm_mode_housemaster (name, is_deleted) VALUES (?, 0)", "宿管" + f.tag);
        // The new housemaster's id is read back by its tagged name, taking the highest id in case
        // the name repeats.
        int keeper = count("SELECT MAX(id) FROM dm_mode_housemaster WHERE name = ?", "宿管" + f.tag);
        // Linking the housemaster to building 1 is what makes lou/information list him below.
        jdbc.update("INSERT INTO dm_mode_relationship_lou (housemaster_id, lou_id, is_deleted) VALUES (?, ?, 0)", keeper, f.lou1);
        JSONObject information = one("lou/information", "id", f.lou1);
        figures(information, "louName", "1幢" + f.tag, "type", "3", "yrzCount", 4, "nullBed", 6);
        assertThat(field(information.getJSONArray("housemaster"), "name")).containsExactly("宿管" + f.tag);
    }

    @Test
    @DisplayName("J67 a building's floors and rooms (all residents or one college's), a room's beds, a bed's residents")
    void floorsAndBeds() throws Exception {
        JSONArray floors = list("lou/details", "id", f.lou1);
        figures(floors.getJSONObject(0), "louName", "1", "nullBed", 5, "allCount", 3);
        // Room 101 has four beds (see the bed list below) and three residents, so 4 - 3 gives its
        // nullBed of 1.
        figures(floors.getJSONObject(0).getJSONArray("floor").getJSONObject(0), "roomNo", "101", "nullBed", 1, "allCount", 3);
        JSONArray college2 = list("lou/details", "id", f.lou1, "collegeId", f.college2);
        // Filtered to college 2, the two floors are expected to report 0 and 1 residents.
        assertThat(field(college2, "allCount")).containsExactly("0", "1");

        JSONArray beds = list("bed", "id", f.rooms11.get(0));
        assertThat(beds).hasSize(4);
        figures(beds.getJSONObject(0), "studentName", "甲" + f.tag, "collegeName", "学院A" + f.tag, "state", 1);
        // Every resident of this room belongs to college A, so filtering by college 2 leaves no
        // beds.
        assertThat(list("bed", "id", f.rooms11.get(0), "collegeId", f.college2)).isEmpty();

        int bed = f.beds(f.rooms11.get(0)).get(0);
        int student = count("SELECT student_id FROM dm_mode_dorm WHERE id = ?", bed);
        // A check-in record (type 0) for the bed's student is inserted so that bed/student has a
        // row to report.
        jdbc.update("INSERT INTO dm_student_dorm_change (student_id, type, dorm_id, is_deleted, create_time, update_time) VALUES (?, 0, ?, 0, NOW(), NOW())", student, bed);
        figures(list("bed/student", "bedId", bed).getJSONObject(0), "name", "甲" + f.tag, "collegeName", "学院A" + f.tag, "grade", "2021");
        // Without a bedId the endpoint answers with this message rather than data.
        assertThat(screen.get("/large/screen/home/bed/student").getStr("msg")).isEqualTo("需要id");
    }

    @Test
    @DisplayName("J67 residents: the list with filters, by sex, by grade, by college")
    void residents() throws Exception {
        assertThat(screen.get("/large/screen/home/student/list", "campusId", f.area1).getInt("count")).isEqualTo(4);
        JSONArray women = list("student/list", "campusId", f.area1, "sex", 2);
        figures(women.getJSONObject(0), "name", "丁" + f.tag, "departmentName", "学院B" + f.tag, "louName", "1幢" + f.tag, "roomNo", "201");
        // The keyword also matches college names, so college A's three residents come back.
        assertThat(list("student/list", "campusId", f.area1, "keyword", "学院A" + f.tag)).hasSize(3);

        assertThat(list("sex/student", "campusId", f.area1)).containsExactly("3", "1");
        assertThat(list("student/grade", "campusId", f.area1)).contains("2021", "2022");

        JSONArray colleges = list("get/college", "campusId", f.area1);
        assertThat(field(colleges, "collegeName")).containsExactly("学院A" + f.tag, "学院B" + f.tag);
        assertThat(field(colleges, "sumCount")).containsExactly("3", "1");
        assertThat(field(colleges, "collegeCount")).containsExactly("3", "2");
        // Only college A is expected for the year filter 2021, with an occupancy of 3.
        JSONArray home = list("college", "campusId", f.area1, "date", "2021");
        figures(home.getJSONObject(0), "collegeName", "学院A" + f.tag, "campusName", "校区" + f.tag, "louName", "1幢" + f.tag, "occupancy", 3);
        assertThat(home).hasSize(1);
    }

    @Test
    @DisplayName("J67 check-ins and move-outs: by college, by month of a year, and the years")
    void changes() throws Exception {
        List<Integer> beds = f.beds(f.rooms11.get(0));
        // The student id is taken from the bed by a subquery, so each record belongs to whoever
        // sleeps in that bed.
        String change = "INSERT INTO dm_student_dorm_change (student_id, type, dorm_id, is_deleted, create_time) VALUES ((SELECT student_id FROM dm_mode_dorm WHERE id = ?), ?, ?, 0, NOW())";
        jdbc.update(change, beds.get(0), 0, beds.get(0));
        jdbc.update(change, beds.get(1), 1, beds.get(1));
        int womanBed = f.beds(f.room12).get(0);
        // Types 0 and 2 are counted as check-ins and type 1 as a move-out: college A gets 1:1 from
        // types 0 and 1, college B 1:0 from type 2, totalling 2 and 1.
        jdbc.update(change, womanBed, 2, womanBed);

        JSONObject byCollege = one("college/student", "campusId", f.area1);
        figures(byCollege, "checkInCount", 2, "stayOutCount", 1);
        assertThat(byCollege.getJSONArray("list").stream().map(o -> ((JSONObject) o).getStr("collegeName") + ":" + ((JSONObject) o).getStr("checkIn")
                + ":" + ((JSONObject) o).getStr("stayOut"))).containsExactlyInAnyOrder("学院A" + f.tag + ":1:1", "学院B" + f.tag + ":1:0");

        // The records were stamped with NOW(), so the current year and month are the ones that
        // must show them.
        String year = DateUtil.thisYear() + "";
        JSONObject months = one("change/yer", "campusId", f.area1, "year", year);
        figures(months, "checkInCount", 2, "stayOutCount", 1);
        String month = DateUtil.format(DateUtil.date(), "yyyy-MM");
        figures(months.getJSONArray("list").stream().map(o -> (JSONObject) o).filter(o -> month.equals(o.getStr("month"))).findFirst().orElseThrow(),
                "checkIn", 2, "stayOut", 1);
        // get/year is called as a POST straight through MockMvc, without a header, and its raw
        // body is parsed here.
        String years = mvc.perform(MockMvcRequestBuilders.post("/large/screen/home/get/year")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertThat(JSONUtil.parseObj(years).getJSONArray("data")).contains(year);
    }

    @Test
    @DisplayName("J67 college and major pickers of an area's campus; an unknown area gets the code's message")
    void pickers() throws Exception {
        // The major added under college 1 is what specialty/list must return below.
        f.postId("/specialty/insetOrUpdate", JSONUtil.createObj().set("name", "化学" + f.tag).set("campusId", f.campusId).set("collegeId", f.college1));
        assertThat(field(list("college/list", "campusId", f.area1), "name")).containsExactlyInAnyOrder("学院A" + f.tag, "学院B" + f.tag);
        assertThat(field(list("specialty/list", "campusId", f.area1, "collegeId", f.college1), "name")).containsExactly("化学" + f.tag);
        // Area id 0 matches no campus, so both pickers answer with the lookup message.
        assertThat(screen.get("/large/screen/home/college/list", "campusId", 0).getStr("msg")).isEqualTo("找不到校区");
        assertThat(screen.get("/large/screen/home/student/grade", "campusId", 0).getStr("msg")).isEqualTo("找不到校区");
        assertThat(screen.get("/large/screen/home/specialty/list", "campusId", f.area1).getStr("msg")).isEqualTo("需要学院编号");
    }
}
