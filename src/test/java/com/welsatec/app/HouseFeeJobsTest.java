/*
 * Runs the manager routes for electricity fees, room rates, scholarship types, scholarship records
 * and the import of accommodation charges, through HouseApplyRows with the admin token from
 * HouseApplyTestBase. Most tests insert their own rows, suffixed with the random tag, post to save
 * routes and read back through page or list routes or straight from the tables with jdbc. The
 * import tests write a workbook with Api.uploadWorkbook, post its path, and read the returned
 * failure sheet through HouseApplyRows.failures, whose rows are checked in sheet order with one
 * reason each. chargesImport deletes the room rate it adds in a finally block and sets the admin's
 * buildings back to none.
 */
package com.welsatec.app;

import cn.afterturn.easypoi.excel.entity.ExportParams;
import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.myimport.ImportScholarshipRecordVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentChargeVo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Jobs J62-J66: electricity fees, room rates, scholarship types and records, and the import of
 * accommodation charges, as the manager (admin) runs them.
 */
class HouseFeeJobsTest extends HouseApplyTestBase {

    /**
     * A save body; amount is Object so tests can send a decimal, an integer or zero.
     */
    private JSONObject fee(int applyId, Object amount, String date) {
        return JSONUtil.createObj().set("applyId", applyId).set("amount", amount).set("feeDate", date);
    }

    @Test
    @DisplayName("J62 electricity fees of an application: registered with the operator, listed newest first, deleted")
    void electricityFees() throws Exception {
        // A bare application row for student '1', only so the fees have an applyId to hang on.
        int apply = rows.insert("INSERT INTO dm_mode_house_apply (student_id, apply_type, current_state, is_deleted) VALUES ('1', 'checkIn', 'COMPLETED', 0)");
        JSONObject saved = rows.post("/manager/electricityFee/save", admin, fee(apply, 35.5, "2026-03-01")).getJSONObject("data");
        assertThat(saved.getStr("operatorName")).isEqualTo("管理员");
        rows.post("/manager/electricityFee/save", admin, fee(apply, 42, "2026-04-01"));
        JSONArray list = rows.get("/manager/electricityFee/list", admin, "applyId", apply).getJSONArray("data");
        // Newest fee date first; amounts come back with two decimals (35.5 as 35.50, 42 as 42.00),
        // and containsExactly compares BigDecimal with equals, so the scale must match too.
        assertThat(list.stream().map(f -> ((JSONObject) f).getBigDecimal("amount"))).containsExactly(new BigDecimal("42.00"), new BigDecimal("35.50"));

        assertThat(rows.post("/manager/electricityFee/delete", admin, JSONUtil.createObj().set("id", saved.getInt("id"))).getInt("code")).isEqualTo(200);
        assertThat(rows.get("/manager/electricityFee/list", admin, "applyId", apply).getJSONArray("data")).hasSize(1);
    }

    @Test
    @DisplayName("J62 a fee of zero, one without a date or application, and deleting a missing record are refused")
    void electricityFeeRules() throws Exception {
        assertThat(rows.post("/manager/electricityFee/save", admin, fee(1, 0, "2026-03-01")).getStr("msg")).isEqualTo("电费金额必须大于0");
        assertThat(rows.post("/manager/electricityFee/save", admin, fee(1, 5, null)).getStr("msg")).isEqualTo("登记日期不能为空");
        // This body has neither date nor applyId, yet the applyId message comes back, so applyId
        // is checked before the date.
        assertThat(rows.post("/manager/electricityFee/save", admin, JSONUtil.createObj().set("amount", 5)).getStr("msg")).isEqualTo("applyId不能为空");
        assertThat(rows.post("/manager/electricityFee/delete", admin, JSONUtil.createObj().set("id", 999999999)).getStr("msg")).isEqualTo("记录不存在");
    }

    @Test
    @DisplayName("J63 room rates: saved, edited, paged by room size and deleted; a rate without a daily figure is refused")
    void roomPayments() throws Exception {
        // The first six digits of the tag plus 2000000 give a size between 2000000 and 2999999;
        // for a tag of 01234567 it is 12345 + 2000000 = 2012345, far from the size type 1 that
        // chargesImport rates.
        int size = Integer.parseInt(rows.tag.substring(0, 6)) + 2000000;
        JSONObject rate = JSONUtil.createObj().set("roomSizeType", size).set("paymentStandard", 1500).set("dailyRate", 60);
        assertThat(rows.post("/manager/room/payment/save", admin, rate).getInt("code")).isEqualTo(200);
        // A second save without an id adds a second rate for the same size rather than replacing
        // the first.
        rows.post("/manager/room/payment/save", admin, JSONUtil.createObj().set("roomSizeType", size).set("paymentStandard", 1800).set("dailyRate", 70));
        JSONObject page = rows.get("/manager/room/payment/page", admin, "roomSizeType", size);
        assertThat(page.getInt("count")).isEqualTo(2);
        JSONObject first = page.getJSONArray("data").getJSONObject(0);
        // Posting a paged row back with its id edits it in place: the table still holds two rows,
        // one of them now 2000.
        rows.post("/manager/room/payment/save", admin, first.set("paymentStandard", 2000));
        assertThat(jdbc.queryForList("SELECT payment_standard FROM dm_room_payment WHERE room_size_type = ? ORDER BY payment_standard", Integer.class, size))
                .hasSize(2).contains(2000);
        rows.post("/manager/room/payment/delete", admin, JSONUtil.createObj().set("id", first.getStr("id")));
        assertThat(rows.get("/manager/room/payment/page", admin, "roomSizeType", size).getInt("count")).isEqualTo(1);
        // The first body is reused with dailyRate null, which must be refused.
        assertThat(rows.post("/manager/room/payment/save", admin, rate.set("dailyRate", null)).getStr("msg")).isEqualTo("请输入日租标准");
    }

    @Test
    @DisplayName("J64 scholarship types: saved, paged by name and state, the enabled ones listed, deleted")
    void scholarshipTypes() throws Exception {
        String name = "型" + rows.tag;
        rows.post("/manager/scholarshipType/save", admin, JSONUtil.createObj().set("typeName", name + "A").set("monthlyReduction", 300)
                .set("dailyReduction", 10).set("isEnabled", 1).set("sortOrder", 1));
        rows.post("/manager/scholarshipType/save", admin, JSONUtil.createObj().set("typeName", name + "B").set("monthlyReduction", 200)
                .set("dailyReduction", 5).set("isEnabled", 0).set("sortOrder", 2));
        JSONArray page = rows.get("/manager/scholarshipType/page", admin, "keyword", name).getJSONArray("data");
        // A is expected before B, in line with their sortOrder of 1 and 2.
        assertThat(page.stream().map(t -> ((JSONObject) t).getStr("typeName"))).containsExactly(name + "A", name + "B");
        assertThat(rows.get("/manager/scholarshipType/page", admin, "keyword", name, "isEnabled", 0).getJSONArray("data")).hasSize(1);
        // The enabled list spans every test's types, so it is checked with contains and
        // doesNotContain rather than an exact list.
        JSONArray enabled = rows.get("/manager/scholarshipType/list", admin).getJSONArray("data");
        assertThat(enabled.stream().map(t -> ((JSONObject) t).getStr("typeName"))).contains(name + "A").doesNotContain(name + "B");

        // Index 0 of the page is type A.
        int a = page.getJSONObject(0).getInt("id");
        assertThat(rows.post("/manager/scholarshipType/delete", admin, JSONUtil.createObj().set("id", a)).getStr("data")).isEqualTo("删除成功");
        assertThat(rows.get("/manager/scholarshipType/page", admin, "keyword", name).getJSONArray("data")).hasSize(1);
    }

    private JSONObject record(int student, int type, String start, String end) {
        return JSONUtil.createObj().set("studentId", student + "").set("scholarshipTypeId", type).set("startTime", start).set("endTime", end);
    }

    @Test
    @DisplayName("J65 scholarship records: saved, listed by student with type and reduction, deleted; a student's scholarship is set")
    void scholarshipRecords() throws Exception {
        int type = rows.scholarshipType("奖" + rows.tag, "300", "10");
        int student = rows.student("奖生" + rows.tag, "137" + rows.tag, 2);
        rows.post("/manager/scholarshipRecord/save", admin, record(student, type, "2026-01-01", "2026-06-30").set("remark", "上半年"));
        rows.post("/manager/scholarshipRecord/save", admin, record(student, type, "2026-07-01", "2026-12-31"));
        JSONObject page = rows.get("/manager/scholarshipRecord/page", admin, "studentName", "奖生" + rows.tag);
        assertThat(page.getInt("count")).isEqualTo(2);
        // Found by remark, as the page order of the two records is not asserted.
        JSONObject first = (JSONObject) page.getJSONArray("data").stream().filter(r -> "上半年".equals(((JSONObject) r).getStr("remark")))
                .findFirst().orElseThrow(AssertionError::new);
        assertThat(first.getStr("typeName")).isEqualTo("奖" + rows.tag);
        // isEqualByComparingTo ignores scale, so 300 matches 300.00.
        assertThat(first.getBigDecimal("monthlyReduction")).isEqualByComparingTo("300");

        assertThat(rows.post("/manager/scholarshipRecord/delete", admin, JSONUtil.createObj().set("id", first.getInt("id"))).getStr("data")).isEqualTo("删除成功");
        // A second delete of the same id answers 记录不存在 in data rather than in msg.
        assertThat(rows.post("/manager/scholarshipRecord/delete", admin, JSONUtil.createObj().set("id", first.getInt("id"))).getStr("data")).isEqualTo("记录不存在");
        assertThat(rows.get("/manager/scholarshipRecord/page", admin, "studentName", "奖生" + rows.tag).getInt("count")).isEqualTo(1);

        // The id sent here is the student's id, and the route writes the scholarship type and
        // amount onto the student row.
        assertThat(rows.post("/manager/house/apply/scholarship/edit", admin, JSONUtil.createObj().set("id", student)
                .set("scholarshipType", "政府奖学金").set("scholarshipAmount", 2500)).getInt("code")).isEqualTo(200);
        // The amount comes back as 2500.00, and containsEntry compares with equals, so the
        // two-decimal scale is part of the check.
        assertThat(jdbc.queryForMap("SELECT scholarship_type, scholarship_amount FROM dm_mode_student WHERE id = ?", student))
                .containsEntry("scholarship_type", "政府奖学金").containsEntry("scholarship_amount", new BigDecimal("2500.00"));
    }

    @Test
    @DisplayName("J65 an overlapping period, a disabled type, an unknown student and reversed dates are refused")
    void scholarshipRecordRules() throws Exception {
        int type = rows.scholarshipType("奖" + rows.tag, "300", "10");
        int student = rows.student("奖生" + rows.tag, "137" + rows.tag, 2);
        rows.post("/manager/scholarshipRecord/save", admin, record(student, type, "2026-01-01", "2026-06-30"));
        // The new period starts on the very day the first one ends, and that still counts as an
        // overlap.
        assertThat(rows.post("/manager/scholarshipRecord/save", admin, record(student, type, "2026-06-30", "2026-09-30")).getStr("msg"))
                .isEqualTo("该学生在该时段已有同类型奖学金记录，请先调整后再保存");
        jdbc.update("UPDATE dm_scholarship_type SET is_enabled = 0 WHERE id = ?", type);
        assertThat(rows.post("/manager/scholarshipRecord/save", admin, record(student, type, "2027-01-01", "2027-06-30")).getStr("msg"))
                .isEqualTo("奖学金类型已停用");
        // The type is disabled by now, yet an unknown student gets the student message, so the
        // student is checked before the type.
        assertThat(rows.post("/manager/scholarshipRecord/save", admin, record(999999999, type, "2027-01-01", "2027-06-30")).getStr("msg"))
                .isEqualTo("学生不存在");
        // The same disabled type again, yet reversed dates get the date message, so dates are also
        // checked before the type.
        assertThat(rows.post("/manager/scholarshipRecord/save", admin, record(student, type, "2027-06-30", "2027-01-01")).getStr("msg"))
                .isEqualTo("奖学金开始时间应早于结束时间");
    }

    private static ImportScholarshipRecordVo scholarshipRow(String number, String name, String type, String start, String end) {
        ImportScholarshipRecordVo row = new ImportScholarshipRecordVo();
        row.setStudentNumber(number);
        row.setStudentName(name);
        row.setTypeName(type);
        row.setStartTime(start);
        row.setEndTime(end);
        return row;
    }

    @Test
    @DisplayName("J65 scholarship import: good rows are saved (the end moved to the next day), one starting the day after another ends too; bad rows come back with their reason")
    void scholarshipImport() throws Exception {
        String type = "奖" + rows.tag;
        rows.scholarshipType(type, "300", "10");
        int student = rows.student("导生" + rows.tag, "136" + rows.tag, 1);
        jdbc.update("UPDATE dm_mode_student SET student_number = ? WHERE id = ?", "S" + rows.tag, student);
        // Row 1 is good; row 2 has the wrong name; row 3 uses slash dates overlapping row 1; row 4
        // starts the day after row 1 ends; row 5 names an unknown type.
        List<ImportScholarshipRecordVo> sheet = Arrays.asList(
                scholarshipRow("S" + rows.tag, "导生" + rows.tag, type, "2026-01-01", "2026-03-31"),
                scholarshipRow("S" + rows.tag, "别人", type, "2026-05-01", "2026-06-30"),
                scholarshipRow("S" + rows.tag, "导生" + rows.tag, type, "2026/03/15", "2026/04/30"),
                scholarshipRow("S" + rows.tag, "导生" + rows.tag, type, "2026-04-01", "2026-04-30"),
                scholarshipRow("S" + rows.tag, "导生" + rows.tag, "没有的奖学金", "2026-09-01", "2026-10-31"));
        String file = Api.uploadWorkbook(mvc, admin, new ExportParams(), ImportScholarshipRecordVo.class, sheet, "scholarship.xls");
        String failed = rows.post("/manager/scholarshipRecord/import", admin, JSONUtil.createObj().set("file", file)).getStr("data");

        // Only rows 1 and 4 are saved, each end moved a day later: 03-31 becomes 04-01 and 04-30
        // becomes 05-01. Row 4 is accepted although its start equals row 1's stored end.
        assertThat(jdbc.queryForList("SELECT DATE_FORMAT(end_time, '%Y-%m-%d') FROM dm_scholarship_record WHERE student_id = ? ORDER BY end_time", String.class, student + ""))
                .containsExactly("2026-04-01", "2026-05-01");
        List<ImportScholarshipRecordVo> fails = HouseApplyRows.failures(failed, ImportScholarshipRecordVo.class);
        // Row 3 fails on overlap rather than on its date format, so slash dates are read.
        assertThat(fails.stream().map(ImportScholarshipRecordVo::getFail)).containsExactly("姓名与学号不匹配",
                "该学生在该时段已有同类型奖学金记录，请先调整后再保存", "奖学金类型不存在或已停用");
    }

    /**
     * period goes into paymentTimeEnd as a whole "start-end" text with dotted dates; the card
     * number is C plus the passport and the deposit is always 500.
     */
    private static ImportStudentChargeVo chargeRow(String lou, String room, String size, String passport, String period, String scholarship) {
        ImportStudentChargeVo row = new ImportStudentChargeVo();
        row.setLouName(lou);
        row.setRoomNo(room);
        row.setRoomSizeTypeName(size);
        row.setPassportNumber(passport);
        row.setCardNo("C" + passport);
        row.setPaymentTimeEnd(period);
        row.setDeposit("500");
        row.setScholarshipType(scholarship);
        return row;
    }

    @Test
    @DisplayName("J66 charges import: each good row becomes a completed check-in application with its fees, totalled on the housed-student list (J57); bad rows come back")
    void chargesImport() throws Exception {
        // A one-bed room of size type 1 in a building whose floors all have sex 1, matching the
        // students below.
        int[] building = rows.building(1);
        rows.room(building, "C" + rows.tag, 1, 1, 1);
        String scholarship = "奖" + rows.tag;
        rows.scholarshipType(scholarship, "300", "10");
        // A rate for size type 1 at 1200 a month and 50 a day with a create_time far ahead; the
        // saved payment_standard of 1200_50 shows this is the rate the import used.
        int rate = rows.insert("INSERT INTO dm_room_payment (room_size_type, payment_standard, daily_rate, is_deleted, create_time) "
                + "VALUES (1, 1200, 50, 0, '2099-01-01')");
        try {
            int a = rows.student("甲" + rows.tag, "135" + rows.tag, 1);
            int b = rows.student("乙" + rows.tag, "134" + rows.tag, 1);
            // Passports become PA plus each student's own id, so the sheet rows can name them.
            jdbc.update("UPDATE dm_mode_student SET passport_number = CONCAT('PA', id) WHERE id IN (?, ?)", a, b);
            String lou = "楼" + rows.tag;
            // Row a is the whole stay with a scholarship; row b is ten days; the last three fail
            // on an unknown room, the size text 三, and an unknown passport.
            List<ImportStudentChargeVo> sheet = Arrays.asList(
                    chargeRow(lou, "C" + rows.tag, "单", "PA" + a, "2026.01.01-2026.04.15", scholarship),
                    chargeRow(lou, "C" + rows.tag, "单", "PA" + b, "2026.01.10-2026.01.19", null),
                    chargeRow(lou, "X" + rows.tag, "单", "PA" + b, "2026.02.01-2026.02.10", null),
                    chargeRow(lou, "C" + rows.tag, "三", "PA" + b, "2026.02.01-2026.02.10", null),
                    chargeRow(lou, "C" + rows.tag, "单", "NOBODY" + rows.tag, "2026.02.01-2026.02.10", null));
            String file = Api.uploadWorkbook(mvc, admin, new ExportParams(), ImportStudentChargeVo.class, sheet, "charge.xls");
            String failed = rows.post("/import/student/charge", admin, JSONUtil.createObj().set("file", file)).getStr("data");

            // a: 2026-01-01..04-15 is 105 days, monthly: 3 whole months at 1200, less 3 x 300 scholarship
            Map<String, Object> first = jdbc.queryForMap("SELECT * FROM dm_mode_house_apply WHERE student_id = ?", a + "");
            // payment_standard keeps the monthly and daily rates as one text joined by "_", and
            // selected_house_name is the building name followed by the room number.
            assertThat(first).containsEntry("current_state", "COMPLETED").containsEntry("apply_type", "checkIn")
                    .containsEntry("actual_payment_type", "monthly").containsEntry("payment_standard", "1200_50")
                    .containsEntry("selected_house_name", lou + "C" + rows.tag).containsEntry("stay_month", 3);
            assertThat((BigDecimal) first.get("total_amount")).isEqualByComparingTo("3600");
            assertThat((BigDecimal) first.get("should_pay_amount")).isEqualByComparingTo("2700");
            // b: 10 days, daily at 50
            Map<String, Object> second = jdbc.queryForMap("SELECT * FROM dm_mode_house_apply WHERE student_id = ?", b + "");
            // Both end days are counted, 01-10 to 01-19 inclusive, so 10 × 50 = 500, with no
            // scholarship taken off.
            assertThat((BigDecimal) second.get("should_pay_amount")).isEqualByComparingTo("500");
            assertThat(second.get("actual_payment_type")).isEqualTo("daily");
            // the manager's list of housed students (in the building given to him) answers, with the imported amounts in its totals
            String distribution = "/auth/manager/ops/manager/lou/distribution";
            rows.post(distribution, admin, JSONUtil.createObj().set("managerId", 1).set("louIds", new int[]{building[1]}));
            JSONArray housed = rows.get("/manager/house/apply/student/page", admin, "keyword", "甲" + rows.tag).getJSONArray("data");
            // the shared admin keeps no building, as other tests read his scope as "all buildings"
            rows.post(distribution, admin, JSONUtil.createObj().set("managerId", 1).set("louIds", new int[0]));
            // Totals for student a: 2700 due, the sheet's deposit of 500, and 0 paid.
            JSONObject totals = housed.getJSONObject(0).getJSONObject("houseApplyStatsVo");
            assertThat(totals.getBigDecimal("shouldPayAmountTotal")).isEqualByComparingTo("2700");
            assertThat(totals.getBigDecimal("depositTotal")).isEqualByComparingTo("500");
            assertThat(totals.getBigDecimal("actualPayAmountTotal")).isEqualByComparingTo("0");

            List<ImportStudentChargeVo> fails = HouseApplyRows.failures(failed, ImportStudentChargeVo.class);
            // Three failures, in sheet order.
            assertThat(fails).hasSize(3);
            assertThat(fails.get(0).getFail()).startsWith("未找到房间");
            assertThat(fails.get(1).getFail()).isEqualTo("房型无效（仅支持 单/双/套）: 三");
            assertThat(fails.get(2).getFail()).startsWith("未找到学生");
        } finally {
            // Deleting the added rate in finally removes it even when an assertion above fails.
            jdbc.update("DELETE FROM dm_room_payment WHERE id = ?", rate);
        }
    }
}
