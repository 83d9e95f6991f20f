/*
 * Tests the door-card downloads: one room's Word card found through a check-in record's id, and a
 * zip of cards for the rooms listed in an uploaded workbook, together with a workbook of failed
 * rows. The rooms are built through DormChangeData: 101 with two of its three beds taken, 102
 * emptied again, and 103 whose only resident sleeps in bed 2. Each card lists every bed, with an
 * empty name for a free bed and the college's short name after each resident.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.CardDownloadImportVO;

import java.io.File;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class DoorCardJobsTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Builds one workbook row naming a building and a room number; nulls make a blank row.
     */
    private static CardDownloadImportVO row(String lou, String room) {
        CardDownloadImportVO vo = new CardDownloadImportVO();
        vo.setLou(lou);
        vo.setRoom(room);
        return vo;
    }

    @Test
    @DisplayName("J52 door cards: one room's card from a check-in record, and a zipped batch from a workbook with a failure sheet")
    void doorCards() throws Exception {
        DormChangeData d = new DormChangeData(jdbc, mvc);
        int floor = d.floor("1", 1);
        // Room 101 has three beds but only two residents, so bed 3 prints with no name.
        int full = d.room(floor, "101", 3);
        int left = d.room(floor, "102", 1);
        int a = d.placed(full, "曹一", 1);
        int b = d.placed(full, "曹二", 1);
        int c = d.placed(left, "曹三", 1);
        // Checking c out empties room 102, which must then refuse a card.
        d.post("/bed/cancel/studentId", JSONUtil.createObj().set("id", c).set("type", "退学"));
        // a room that is not full: its one resident sleeps in bed 2
        int half = d.room(floor, "103", 2);
        int e = d.placed(half, "曹四", 1);
        d.placed(half, "曹五", 1);
        d.post("/bed/cancel/studentId", JSONUtil.createObj().set("id", e).set("type", "退学"));
        // The college's short name, which the card prints after each resident's name.
        String synopsis = d.tag + "计院";

        // The card is found through a's check-in record; no "${" may remain, so every template
        // placeholder was filled.
        JSONObject card = d.get("/check/card/download", "id", d.lastChange(a).get("id").toString());
        assertThat(DormChangeData.documentText(DormChangeData.file(card.getStr("data"))))
                .contains(d.tag + "101", "1号床：曹一　" + synopsis, "2号床：曹二　" + synopsis, "3号床：　")
                .doesNotContain("${");
        assertThat(d.get("/check/card/download", "id", d.lastChange(c).get("id").toString()).getStr("msg"))
                .isEqualTo("房间已无学生,无法下载");

        // The rows are 101, a room number that doesn't exist, the emptied 102, the half-full 103
        // and a blank row; only 101 and 103 should get cards.
        String file = d.uploadWorkbook(CardDownloadImportVO.class,
                CollUtil.newArrayList(row(d.tag, "101"), row(d.tag, "109"), row(d.tag, "102"), row(d.tag, "103"), row(null, null)));
        JSONObject batch = d.post("/check/card/download/batch", JSONUtil.createObj().set("file", file)).getJSONObject("data");
        File zip = DormChangeData.file(batch.getStr("templatePath"));
        // Unzips into a folder named after the tag next to the zip, so files from other runs don't
        // mix in.
        File unzipped = ZipUtil.unzip(zip, FileUtil.mkdir(new File(zip.getParent(), d.tag)));
        assertThat(unzipped.list()).containsExactlyInAnyOrder(d.tag + "101.docx", d.tag + "103.docx");
        assertThat(DormChangeData.documentText(new File(unzipped, d.tag + "101.docx"))).contains("1号床：曹一　" + synopsis, "2号床：曹二");
        assertThat(DormChangeData.documentText(new File(unzipped, d.tag + "103.docx")))
                .contains(d.tag + "103", "1号床：　", "2号床：曹五　" + synopsis);
        // The failure sheet names the missing room and the empty room, and no row for 101 appears
        // in it.
        assertThat(DormChangeData.sheetText(DormChangeData.file(batch.getStr("errorPath"))))
                .contains("房号不存在", "房间已无学生,无法下载").doesNotContain("|101|");
    }
}
