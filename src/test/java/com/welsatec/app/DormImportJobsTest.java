/*
 * Checks the bed import endpoint. The test writes rows into an .xls workbook, uploads it and posts
 * the upload path to the import. The answer's data names a workbook of rejected rows, and the last
 * column of that workbook holds the reason. Beds from the accepted rows are then awaited by
 * polling the database, so they may appear after the answer has returned.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.myimport.ImportDormVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DormImportJobsTest extends DormJobsBase {

    /**
     * Every row shares the tagged area 南区 and the user type 研究生, so only campus, building, floor,
     * room, bed count and sex type differ between rows.
     */
    private ImportDormVo row(String campus, String lou, String floor, String room, String beds, String type) {
        ImportDormVo vo = new ImportDormVo();
        vo.setCampus(campus);
        vo.setArea("南区" + f.tag);
        vo.setLouName(lou);
        vo.setFloor(floor);
        vo.setRoomNo(room);
        vo.setBedCount(beds);
        vo.setType(type);
        vo.setUserType("研究生");
        return vo;
    }

    /** Writes the rows with EasyPOI (a title row, then the header) and uploads the workbook; gives its /upload path. */
    private String upload(List<ImportDormVo> rows) throws Exception {
        return Api.uploadWorkbook(mvc, f.token, new ExportParams("床位导入", "床位"), ImportDormVo.class, rows, "beds.xls");
    }

    @Test
    @DisplayName("J23 import of the dormitory structure: new area, building, floors, rooms and beds; failed rows come back in a workbook")
    void importBeds() throws Exception {
        String campus = "校区" + f.tag;
        String lou = "3幢" + f.tag;
        // Two rows are valid: floor 1 room 101 with 2 beds, and floor 2 room 201 with 3 beds. Each
        // of the other three carries one fault: a blank room, an unknown campus, or a bed count
        // that is not a number.
        List<ImportDormVo> rows = List.of(
                row(campus, lou, "1", "101", "2", "男生"),
                row(campus, lou, "2", "201", "3", "女生"),
                row(campus, lou, "2", "", "3", "女生"),
                row("无此校区" + f.tag, lou, "3", "301", "2", "男生"),
                row(campus, lou, "3", "302", "两", "男生"));
        String failed = f.post("/import/importBed", JSONUtil.createObj().set("file", upload(rows))).getStr("data");
        List<String> reasons = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        // The failed workbook is read from the static folder under the working directory, and each
        // row's last cell is taken as the reason. Any title or header rows add their own last
        // cells, so the check uses contains rather than an exact list.
        for (Row r : WorkbookFactory.create(new File(System.getProperty("user.dir") + "/static" + failed)).getSheetAt(0)) {
            reasons.add(formatter.formatCellValue(r.getCell(r.getLastCellNum() - 1)));
        }
        assertThat(reasons).contains("房间未填写", "找不到校区", "床位数量只能填写数字");

        String beds = "SELECT COUNT(*) FROM v_dorm WHERE lou_no = ? AND area_name = ?";
        // Polls up to 50 times at 200 ms, about 10 s in all, until the two valid rows' 2 + 3 = 5
        // beds are visible in v_dorm.
        for (int i = 0; i < 50 && count(beds, lou, "南区" + f.tag) < 5; i++) {
            Thread.sleep(200);
        }
        assertThat(count(beds, lou, "南区" + f.tag)).isEqualTo(5);
        // Each entry reads floor:sex:room:userType. The test expects 男生 as sex 1, 女生 as 2 and 研究生
        // as user type 3, and the row for floor 2 with a blank room adds no second room.
        assertThat(jdbc.queryForList("SELECT CONCAT(f.floor, ':', f.sex, ':', r.room_no, ':', r.user_type) FROM dm_mode_dorm_lou_floor f"
                + " JOIN dm_mode_dorm_lou l ON l.id = f.lou_id JOIN dm_mode_dorm_lou_floor_room r ON r.floor_id = f.id"
                + " WHERE l.lou_dong = ? ORDER BY f.floor", String.class, lou)).containsExactly("1:1:101:3", "2:2:201:3");
    }

    @Test
    @DisplayName("J23 a workbook without rows gets the code's message")
    void importEmpty() throws Exception {
        // An upload holding only the title and header rows is expected to be refused with this
        // message.
        assertThat(f.post("/import/importBed", JSONUtil.createObj().set("file", upload(List.of()))).getStr("msg")).isEqualTo("无法获取数据");
    }
}
