/*
 * Checks the statistics, empty-bed and export endpoints against the fixture campus, whose figures
 * are known ahead. Some tests first change rows directly with SQL and then read the figures
 * through GET calls. Workbooks are flattened by rows into lists of trimmed cell texts so whole
 * rows can be matched. Exports that answer with an upload path are opened from the static folder.
 * The empty-bed export instead comes back as the response body.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** The fixture's area 1 has 10 beds (4 occupied) in 3 rooms; area 2 has 3 beds (1 occupied) in 1 room. */
class DormStatisticsJobsTest extends DormJobsBase {

    @Test
    @DisplayName("J28 dashboard: an area's names and counts, its buildings' figures, and beds by area")
    void dashboard() throws Exception {
        // The entries are expected in this order: the area name, 1 building, 3 rooms, 10 beds (8
        // on floor 1 and 2 on floor 2), and 4 occupied.
        JSONArray counts = f.get("/campus/count", "id", f.area1).getJSONArray("data");
        assertThat(counts.stream().map(o -> ((JSONObject) o).getStr("count")))
                .containsExactly("东区" + f.tag, "1", "3", "10", "4");

        JSONObject lou = f.get("/campus/get/count", "id", f.area1).getJSONArray("data").getJSONObject(0);
        // Building 1 has 2 floors, 3 rooms, 1 empty room (the second male room) and 4 residents.
        // louType "3" is the value the tests expect for a building with both male and female
        // floors.
        figures(lou, "id", f.lou1, "louCount", 2, "roomCount", 3, "nullRoomCount", 1, "ybCount", 4, "louType", "3");

        JSONObject area2 = f.get("/campus/area/count").getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(o -> o.getInt("areaId") == f.area2).findFirst().orElseThrow();
        // Area 2 holds one 3-bed room with one resident, which gives 3 beds, 1 checked in and 2
        // not.
        figures(area2, "bedCount", 3, "yrzCount", 1, "wrzCount", 2);
    }

    @Test
    @DisplayName("J28 bed figures: by state in an area, by student type, and rooms of a user type")
    void beds() throws Exception {
        // Locking the second male room of floor 1 puts its 4 beds into lockingCount. wrzCount
        // stays 6 (10 beds minus 4 occupied), so locked beds are still counted as not checked in.
        jdbc.update("UPDATE dm_mode_dorm_lou_floor_room SET locked_status = 1 WHERE id = ?", f.rooms11.get(1));
        JSONObject area = f.get("/bed/index/bed/count", "id", f.area1).getJSONObject("data");
        figures(area, "lockingCount", 4, "wrzCount", 6, "yrzCount", 4);

        String type = "T" + f.tag;
        // Giving every room of both buildings a tagged user type limits the counts to the fixture.
        // That gives 13 beds, 5 residents and 8 free beds. By student type it gives 3 of type 1, 1
        // of type 3 and 1 of type 4.
        jdbc.update("UPDATE dm_mode_dorm_lou_floor_room SET user_type = ?, locked_status = 0 WHERE lou_id IN (?, ?)", type, f.lou1, f.lou2);
        JSONObject state = f.get("/bed/bed/state/count", "type", type).getJSONObject("data");
        figures(state, "count", 13, "rzCount", 5, "wrzCount", 8, "bksCount", 3, "yjsCount", 1, "lxsCount", 1);

        JSONObject rooms = f.get("/bed/room/count", "type", type).getJSONObject("data");
        // Three rooms have a resident: room 101 of floor 1, the room on floor 2 and building 2's
        // room. The second male room is the one without.
        figures(rooms, "yrz", 3, "wrz", 1, "roomCount", 4, "bedCount", 13);
    }

    @Test
    @DisplayName("J28 room figures: graduation by grade, free beds by room, occupancy, and full/partly/empty rooms")
    void rooms() throws Exception {
        // The first bed of room 101 holds 甲. A change record of type 1 on that bed is what tqCount
        // is expected to count below.
        int student = jdbc.queryForObject("SELECT student_id FROM dm_mode_dorm WHERE id = ?", Integer.class, f.beds(f.rooms11.get(0)).get(0));
        jdbc.update("INSERT INTO dm_student_dorm_change (student_id, type, dorm_id, is_deleted, create_time) VALUES (?, 1, ?, 0, NOW())",
                student, f.beds(f.rooms11.get(0)).get(0));
        // The grade 2021 is passed in the parameter named sex. Area 1 has 3 students of that grade
        // and 6 free beds.
        JSONObject by = f.get("/room_no/by/statistics", "areaId", f.area1, "sex", "2021").getJSONObject("data");
        figures(by, "studentCount", 3, "nullBedCount", 6, "tqCount", 1);

        JSONObject free = f.get("/room_no/room/count/statistics", "areaId", f.area1).getJSONObject("data");
        // Area 1's three rooms have 1 (room 101), 4 (the empty room) and 1 (floor 2) free beds.
        // That makes 6 beds in 3 rooms, grouped as two rooms with one free bed and one room with
        // four.
        assertThat(free.getJSONObject("roomBedCount").getInt("roomCount")).isEqualTo(3);
        assertThat(free.getJSONObject("roomBedCount").getInt("bedCount")).isEqualTo(6);
        assertThat(free.getJSONArray("bedDistribution").toString()).isEqualTo("[{\"bedCount\":\"1\",\"roomCount\":\"2\"},{\"bedCount\":\"4\",\"roomCount\":\"1\"}]");

        JSONObject occupancy = f.get("/room_no/room/count", "areaId", f.area1).getJSONObject("data");
        // The expected figures are 4 residents in 2 rooms, 1 empty room, and 6 free beds spread
        // over the 3 rooms that have any free bed.
        figures(occupancy, "rzCount", 4, "rzRoomCount", 2, "nullRoomCount", 1, "nullBedCount", 6, "roomNullBedCount", 3);

        JSONObject fill = f.get("/room_no/index/room/count", "id", f.area1).getJSONObject("data");
        // No room in area 1 is full. Room 101 and the floor 2 room are partly filled, and the
        // second male room is empty.
        figures(fill, "fullCount", 0, "noFullCount", 2, "freeCount", 1);
    }

    @Test
    @DisplayName("J28 student figures: a college by building and sex, residents by college, by type, by grade")
    void students() throws Exception {
        // College 2's two residents are in different buildings. 丁, a woman, is in building 1 and
        // 戊, a man, is in building 2, and the buildings are expected in that order.
        JSONArray louCount = f.get("/college/student/lou/count", "id", f.college2).getJSONArray("data");
        assertThat(louCount).hasSize(2);
        assertThat(louCount.getJSONObject(0).getInt("femaleCount")).isEqualTo(1);
        assertThat(louCount.getJSONObject(1).getInt("maleCount")).isEqualTo(1);
        JSONObject college = f.get("/college/student/count").getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(o -> ("学院A" + f.tag).equals(o.getStr("type"))).findFirst().orElseThrow();
        // College A holds the three residents of room 101.
        assertThat(college.getInt("value")).isEqualTo(3);

        JSONObject types = f.get("/student/type/count", "id", f.area1).getJSONObject("data");
        // In area 1, 甲, 乙 and 丁 are type 1 and 丙 is type 3. The type 4 student 戊 lives in area 2,
        // so overseas is 0.
        figures(types, "undergraduate", 3, "research", 1, "overseas", 0);

        String grade = "G" + f.tag;
        // A sixth resident, with a tagged grade and type 4, gives a row of exactly one in the
        // by-grade figures for type 4. The tagged grade must also appear in the grade list.
        f.resident("己" + f.tag, 1, f.college2, 4, grade, f.beds(f.rooms11.get(1)).get(0));
        JSONObject row = f.get("/student/type/grade/count", "type", 4).getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(o -> grade.equals(o.getStr("grade"))).findFirst().orElseThrow();
        assertThat(row.getInt("count")).isEqualTo(1);
        assertThat(f.get("/student/grade").getJSONArray("data")).contains(grade);
    }

    @Test
    @DisplayName("J30 empty beds: search by area, floor sex and empty or shared rooms, and the workbook export")
    void emptyBeds() throws Exception {
        // Area 1's 6 free beds are 1 in room 101, 4 in the empty room and 1 on the female floor.
        // floorSex 2 keeps only the female one. isNullRoom 1 keeps the 4 in the empty room, and
        // isNullRoom 0 keeps the 2 in rooms shared with residents.
        assertThat(f.get("/bed/empty/bed/list", "areaId", f.area1).getInt("count")).isEqualTo(6);
        assertThat(f.get("/bed/empty/bed/list", "areaId", f.area1, "floorSex", 2).getInt("count")).isEqualTo(1);
        assertThat(f.get("/bed/empty/bed/list", "areaId", f.area1, "isNullRoom", 1).getInt("count")).isEqualTo(4);
        assertThat(f.get("/bed/empty/bed/list", "areaId", f.area1, "isNullRoom", 0).getInt("count")).isEqualTo(2);

        // This export is called through MockMvc without the token, and the response body is the
        // workbook itself.
        byte[] xls = mvc.perform(MockMvcRequestBuilders.get("/bed/export/empty/bed/list").param("areaId", String.valueOf(f.area1)))
                .andReturn().getResponse().getContentAsByteArray();
        List<List<String>> rows = rows(WorkbookFactory.create(new ByteArrayInputStream(xls)));
        // The female floor's free bed is expected as area, building, floor 2, 女生楼层, room 201 and
        // bed 2. The last cell is copied from the sheet's last row, so it is not checked.
        assertThat(rows).contains(List.of("东区" + f.tag, "1幢" + f.tag, "2", "女生楼层", "201", "2", rows.get(rows.size() - 1).get(6)));
        // Each of the area's 6 free beds gives one row.
        assertThat(rows.stream().filter(r -> r.get(0).equals("东区" + f.tag))).hasSize(6);
        // Area id 0 is expected to get an error message instead of a workbook.
        assertThat(f.get("/bed/export/empty/bed/list", "areaId", 0).getStr("msg")).isEqualTo("校区编号有误");
    }

    @Test
    @DisplayName("J31 exports: an area's rooms, the beds of each room, building and student-type statistics")
    void exports() throws Exception {
        List<List<String>> rooms = rows(file(f.get("/room_no/export/room", "id", f.area1).getStr("data")));
        // Room 101's row reads building, floor 1, room 101, 4 beds, 3 residents and 1 free bed.
        assertThat(rooms).contains(List.of("1幢" + f.tag, "1", "101", "4", "3", "1"));
        // Area id 0 gets an error message instead of an upload path.
        assertThat(f.get("/room_no/export/room", "id", 0).getStr("msg")).isEqualTo("找不到宿舍区");

        List<List<String>> beds = rows(file(f.get("/export/bed", "id", f.area2).getStr("data")));
        // Building 2's only room has 3 beds with 2 free. It shows 本科生 and 未满 because not every bed
        // is taken.
        assertThat(beds).contains(List.of("西区" + f.tag, "2幢" + f.tag, "1", "101", "3", "2", "本科生", "未满"));

        // A third building in area 1, with one male floor of two 7-bed rooms and one resident, is
        // expected to give 2 rooms, 14 beds, 1 resident and 13 free, with 2 in the last column.
        int lou = f.lou(f.area1, "3幢" + f.tag, 9);
        f.floor(lou, "1", 1, 2, 7);
        f.resident("庚" + f.tag, 1, f.college1, 1, "2021", f.beds(f.rooms(jdbc.queryForObject(
                "SELECT id FROM dm_mode_dorm_lou_floor WHERE lou_id = ?", Integer.class, lou)).get(0)).get(0));
        List<List<String>> louStat = rows(file(f.get("/export/lou/stat").getStr("data")));
        assertThat(louStat).contains(List.of("3幢" + f.tag, "2", "14", "1", "13", "2"));

        List<List<String>> userStat = rows(file(f.get("/export/user/type/stat").getStr("data")));
        // Finds the single-cell row 本科生, and only the rows from there down are checked.
        int at = userStat.indexOf(List.of("本科生"));
        // In each seven-cell row for men in 7-bed rooms, the fourth cell must equal seven times
        // the third. At least one such row must exist.
        assertThat(userStat.subList(at, userStat.size()).stream().filter(r -> r.size() == 7 && r.get(0).equals("男") && r.get(1).equals("7人间")))
                .allMatch(r -> Integer.parseInt(r.get(3)) == 7 * Integer.parseInt(r.get(2))).isNotEmpty();
        // Matched on each row's joined text, so the check also catches "t." split across adjacent
        // cells.
        assertThat(userStat).noneMatch(r -> String.join("", r).contains("t."));
    }

    private static Workbook file(String upload) throws Exception {
        // Upload paths are resolved under the static folder of the working directory, as in the
        // import test.
        return WorkbookFactory.create(new File(System.getProperty("user.dir") + "/static" + upload));
    }

    /** The first sheet's rows as text, blank cells at the end dropped. */
    private static List<List<String>> rows(Workbook workbook) {
        DataFormatter formatter = new DataFormatter();
        List<List<String>> rows = new ArrayList<>();
        for (Row row : workbook.getSheetAt(0)) {
            List<String> cells = new ArrayList<>();
            // getLastCellNum is one past the last cell, so the loop covers every column. Cells
            // never written come back null and count as blank, which keeps later columns in place.
            for (int i = 0; i < row.getLastCellNum(); i++) {
                Cell cell = row.getCell(i);
                cells.add(cell == null ? "" : formatter.formatCellValue(cell).trim());
            }
            // Trailing blanks are cut, so expected rows can be written without empty end cells. A
            // row of only blanks becomes an empty list.
            while (!cells.isEmpty() && cells.get(cells.size() - 1).isEmpty()) {
                cells.remove(cells.size() - 1);
            }
            rows.add(cells);
        }
        return rows;
    }
}
