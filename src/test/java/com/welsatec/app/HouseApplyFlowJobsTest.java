/*
 * Walks the housing application workflow through its HTTP endpoints as three roles: the student's
 * token from rows.studentToken, the admin token from HouseApplyTestBase, and a guard token from
 * rows.guardToken. Each test starts from rows made before it: a fee standard, a building, one room
 * and one student, all named with rows.tag. It then moves an application through states such as
 * SUBMIT, WAIT_VIEWING, VIEWING_COMPLETED, SETTLEMENT, PAYMENT and COMPLETED, checking the
 * dm_mode_house_apply row after each step. The private helpers chain the common steps, and tests
 * call toViewingCompleted, confirm and register in that order. Where a state is slow to reach, a
 * test inserts the application row directly in that state.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Jobs J55-J60: a housing application from the student's request to the bed, as the student (mobile
 * international account), the manager (admin) and the guard (mobile doorman account) take its steps.
 */
class HouseApplyFlowJobsTest extends HouseApplyTestBase {

    /**
     * Room-size type that the fee standard, the room and every fee request are keyed on.
     */
    int sizeType;
    /**
     * Building ids as returned by rows.building; index 1 is the building id written into
     * auth_manage_lou.
     */
    int[] building;
    int room;
    int student;
    /**
     * Token the student-side endpoints are called with; it belongs to the student row made below.
     */
    String studentToken;

    @BeforeEach
    void rows() throws Exception {
        // a mobile account that shares its id with the admin's manager id: the admin still acts as the manager
        jdbc.update("INSERT IGNORE INTO dm_mobile_user (id, account, user_name, user_type, user_type_id, is_deleted) "
                + "VALUES (1, 'mobile-one', '移动一号', 'counselor', '999999', 0)");
        // The first six characters of the tag plus 1000 give a size type per run. For example, a
        // tag starting "123456" gives 124456. Those six characters must be digits, or parseInt
        // throws.
        sizeType = Integer.parseInt(rows.tag.substring(0, 6)) + 1000;
        // Fee standard for this size type: 1200 a month and 50 a day, as the monthly and daily
        // sums in the fee tests show.
        rows.roomPayment(sizeType, 1200, 50);
        building = rows.building(1);
        // The test room R+tag of this size type. Its last argument gives two beds, which the match
        // test's free-bed count of 1, after one bed is taken, bears out.
        room = rows.room(building, "R" + rows.tag, 1, sizeType, 2);
        student = rows.student("生" + rows.tag, "139" + rows.tag, 1);
        studentToken = rows.studentToken(student);
    }

    /**
     * Submits a check-in over the first half of 2026 with this test's size type as the intention.
     * It returns the raw response so callers can check either code or msg.
     */
    private JSONObject applyCheckIn() throws Exception {
        return rows.post("/app/house/apply/apply", studentToken, JSONUtil.createObj().set("applyType", "checkIn")
                .set("applyStartTime", "2026-01-01").set("applyEndTime", "2026-06-30").set("roomSizeTypeIntention", sizeType)
                .set("signature", "/upload/sign.png"));
    }

    /** Applies, approves (with a scholarship over February and March), offers the room and has the guard show it. */
    private int toViewingCompleted(int scholarshipTypeId) throws Exception {
        // The apply call's response is only checked for code; the new id is read back with
        // rows.latestApplyOf.
        assertThat(applyCheckIn().getInt("code")).isEqualTo(200);
        int id = rows.latestApplyOf(student);
        // The scholarship covers February and March, which gives the fee tests their 600 reduction
        // (2 x 300).
        JSONObject approve = JSONUtil.createObj().set("id", id).set("hasScholarship", 1).set("scholarshipType", "政府奖学金")
                .set("scholarshipTypeId", scholarshipTypeId).set("scholarshipStartTime", "2026-02-01").set("scholarshipEndTime", "2026-03-31");
        assertThat(rows.post("/manager/house/apply/approved", admin, approve).getInt("code")).isEqualTo(200);
        assertThat(rows.post("/manager/house/apply/provide", admin, JSONUtil.createObj().set("id", id)
                .set("houseOptions", "R" + rows.tag).set("files", "/upload/room.jpg")).getInt("code")).isEqualTo(200);
        // The guard both starts and finishes viewing; start alone leaves UNDER_VIEWING, as
        // guardShowsRoom checks.
        String guard = rows.guardToken();
        assertThat(rows.post("/app/guard/viewing/start", guard, JSONUtil.createObj().set("id", id)).getInt("code")).isEqualTo(200);
        assertThat(rows.post("/app/guard/viewing/finish", guard, JSONUtil.createObj().set("id", id)).getInt("code")).isEqualTo(200);
        return id;
    }

    /**
     * Picks the test room by id and name with a confirm signature; studentConfirms shows the call
     * is refused without the signature.
     */
    private JSONObject confirm(int id) throws Exception {
        return rows.post("/app/house/apply/confirm", studentToken, JSONUtil.createObj().set("id", id)
                .set("selectedHouseId", room).set("selectedHouseName", "R" + rows.tag).set("confirmSignature", "/upload/confirm.png"));
    }

    /**
     * Registers payment from 2026-01-01 to 2026-04-15 with a 500 deposit, sending roomSizeType as
     * a string; feeAndPaymentRegistration works out the sums for this span.
     */
    private JSONObject register(int id) throws Exception {
        return rows.post("/manager/house/apply/payment/registration", admin, JSONUtil.createObj().set("id", id)
                .set("roomSizeType", sizeType + "").set("paymentStandard", "1200").set("deposit", 500)
                .set("paymentTimeStart", "2026-01-01").set("paymentTimeEnd", "2026-04-15"));
    }

    @Test
    @DisplayName("J55 a student applies, lists, views and cancels his application, and gets its QR code")
    void studentApplies() throws Exception {
        assertThat(applyCheckIn().getInt("code")).isEqualTo(200);
        int id = rows.latestApplyOf(student);
        // The student's own page lists exactly this one application, carrying the passport number
        // P plus the tag.
        JSONArray page = rows.get("/app/house/apply/page", studentToken).getJSONArray("data");
        assertThat(page).hasSize(1);
        assertThat(page.getJSONObject(0).getInt("id")).isEqualTo(id);
        assertThat(page.getJSONObject(0).getStr("passportNumber")).isEqualTo("P" + rows.tag);
        JSONObject info = rows.get("/app/house/apply/info", studentToken, "id", id).getJSONObject("data");
        assertThat(info.getStr("currentState")).isEqualTo("SUBMIT");
        assertThat(info.getStr("studentName")).isEqualTo("生" + rows.tag);
        // The QR code comes back as a PNG data URI, so only its prefix is checked.
        assertThat(rows.get("/app/house/apply/qr/code/generate", studentToken, "id", id).getStr("data")).startsWith("data:image/png;base64,");

        // Cancelling in SUBMIT works, and the stored reason puts a fixed prefix in front of the
        // student's text.
        assertThat(rows.post("/app/house/apply/cancel", studentToken, JSONUtil.createObj().set("id", id).set("cancelReason", "不去了"))
                .getInt("code")).isEqualTo(200);
        Map<String, Object> row = rows.apply(id);
        assertThat(row.get("current_state")).isEqualTo("CANCELLED");
        assertThat(row.get("rejected_reason")).isEqualTo("主动撤销：不去了");
        // Each step is logged as a child row whose parent_id is the application, in id order:
        // submit, then cancel.
        assertThat(jdbc.queryForList("SELECT current_step_name FROM dm_mode_house_apply WHERE parent_id = ? ORDER BY id", String.class, id))
                .containsExactly("提交申请", "撤销申请");
    }

    @Test
    @DisplayName("J55 a second open application, a check-out without a bed and a cancel after review are refused")
    void applyRules() throws Exception {
        // A check-out is refused while the student has no bed, and an unknown type such as stay is
        // refused outright.
        assertThat(rows.post("/app/house/apply/apply", studentToken, JSONUtil.createObj().set("applyType", "checkOut")
                .set("isSemesterEnd", 1).set("outText", "回国")).getStr("msg")).isEqualTo("未入住，不可申请");
        assertThat(rows.post("/app/house/apply/apply", studentToken, JSONUtil.createObj().set("applyType", "stay")).getStr("msg"))
                .isEqualTo("不支持该申请类型");
        // The first check-in stays open, so the second is refused as a duplicate.
        applyCheckIn();
        assertThat(applyCheckIn().getStr("msg")).isEqualTo("请勿重复提交申请");
        int id = rows.latestApplyOf(student);
        // After approval with hasScholarship 0 the application no longer awaits review, so the
        // student's cancel is refused.
        rows.post("/manager/house/apply/approved", admin, JSONUtil.createObj().set("id", id).set("hasScholarship", 0));
        assertThat(rows.post("/app/house/apply/cancel", studentToken, JSONUtil.createObj().set("id", id)).getStr("msg"))
                .isEqualTo("仅待审核状态可撤销");
    }

    @Test
    @DisplayName("J57 the manager lists, approves, offers rooms, matches rooms and reads the steps of an application")
    void managerReviews() throws Exception {
        // A scholarship type with 300 a month and 10 a day off; approval copies the monthly figure
        // onto the application as scholarship_monthly_reduction.
        int scholarship = rows.scholarshipType("奖" + rows.tag, "300", "10");
        int id = toViewingCompleted(scholarship);
        Map<String, Object> row = rows.apply(id);
        assertThat(row.get("current_state")).isEqualTo("VIEWING_COMPLETED");
        assertThat(row.get("instructor_name")).isEqualTo("管理员");
        assertThat(row.get("scholarship_monthly_reduction")).isEqualTo(new BigDecimal("300.00"));
        assertThat(row.get("house_options")).isEqualTo("R" + rows.tag);

        JSONArray page = rows.get("/manager/house/apply/page", admin, "studentId", student).getJSONArray("data");
        assertThat(page).hasSize(1);
        assertThat(rows.get("/manager/house/apply/info", admin, "id", id).getJSONObject("data").getStr("houseFiles")).isEqualTo("/upload/room.jpg");
        // getProcessData returns the step rows in order; the fifth, finishing the viewing, names
        // the guard as operator.
        JSONArray steps = rows.get("/manager/house/apply/getProcessData", admin, "id", id).getJSONArray("data");
        assertThat(steps.stream().map(s -> ((JSONObject) s).getStr("currentStepName")))
                .containsExactly("提交申请", "审批通过", "选择房间", "开始看房", "结束看房");
        assertThat(steps.getJSONObject(4).getStr("currentOperatorName")).isEqualTo("保卫" + rows.tag);

        // a room whose resident speaks the student's language ranks first, with its free beds
        String language = "语" + rows.tag;
        int other = rows.room(building, "S" + rows.tag, 1, sizeType, 2);
        int mate = rows.student("友" + rows.tag, "138" + rows.tag, 1);
        jdbc.update("UPDATE dm_mode_student SET native_language = ? WHERE id IN (?, ?)", language, student, mate);
        // Putting the mate in bed number 1 of the other room leaves one of its two beds free and
        // gives it a resident with the student's native language.
        jdbc.update("UPDATE dm_mode_dorm SET state = 1, student_id = ? WHERE room_id = ? AND number = '1'", mate, other);
        // The other room ranks above the empty test room because of the language match, and
        // availableBeds counts its one free bed.
        JSONObject best = rows.get("/manager/house/apply/matchRooms", admin, "id", id).getJSONArray("data").getJSONObject(0);
        assertThat(best.getInt("roomId")).isEqualTo(other);
        assertThat(best.getInt("availableBeds")).isEqualTo(1);
        assertThat(best.getJSONArray("matchedConditions").toList(String.class)).contains("母语");
    }

    @Test
    @DisplayName("J57 rejection keeps the reason; approval without the scholarship choice and renewal before completion are refused")
    void reviewRules() throws Exception {
        applyCheckIn();
        int id = rows.latestApplyOf(student);
        // Approval needs hasScholarship; once it is 1, the scholarship start must come before its
        // end (1 March to 1 February is refused).
        assertThat(rows.post("/manager/house/apply/approved", admin, JSONUtil.createObj().set("id", id)).getStr("msg"))
                .isEqualTo("请选择是否有奖学金");
        assertThat(rows.post("/manager/house/apply/approved", admin, JSONUtil.createObj().set("id", id).set("hasScholarship", 1)
                .set("scholarshipType", "x").set("scholarshipTypeId", 1).set("scholarshipStartTime", "2026-03-01")
                .set("scholarshipEndTime", "2026-02-01")).getStr("msg")).isEqualTo("奖学金开始时间应早于奖学金到期时间");
        // Renewal is refused until the application is COMPLETED.
        assertThat(rows.post("/manager/house/apply/renew", admin, JSONUtil.createObj().set("id", id).set("paymentTimeEnd", "2026-09-01"))
                .getStr("msg")).isEqualTo("仅已完成状态可申请续期");
        // Rejecting stores the reason and closes the application, so the student's next check-in
        // passes the duplicate check.
        assertThat(rows.post("/manager/house/apply/rejected", admin, JSONUtil.createObj().set("id", id).set("reason", "材料不全"))
                .getInt("code")).isEqualTo(200);
        assertThat(rows.apply(id)).containsEntry("current_state", "REJECT").containsEntry("rejected_reason", "材料不全");
        assertThat(applyCheckIn().getInt("code")).isEqualTo(200);
    }

    @Test
    @DisplayName("J57 a counsellor (mobile account) lists only the applications of his own students")
    void counsellorListsOwnStudents() throws Exception {
        // The counsellor is an auth_manager row. Its id, as a string, becomes the student's
        // counselor_id, and a mobile account of type counselor points at it.
        int counsellor = rows.insert("INSERT INTO auth_manager (account, nick_name, is_deleted) VALUES (?, ?, 0)", "co" + rows.tag, "辅导员" + rows.tag);
        jdbc.update("UPDATE dm_mode_student SET counselor_id = ? WHERE id = ?", counsellor + "", student);
        int other = rows.student("他" + rows.tag, "132" + rows.tag, 1);
        applyCheckIn();
        // A second student with no counsellor applies too, so the counsellor's list has to filter
        // rather than show everything.
        rows.post("/app/house/apply/apply", rows.studentToken(other), JSONUtil.createObj().set("applyType", "checkIn"));
        rows.mobileUser("co" + rows.tag, "counselor", counsellor, "辅导员" + rows.tag);
        String token = SignIn.mobile(mvc, "co" + rows.tag, "pw123456");
        // Length 500 makes the page large enough that the filter, not the page size, decides what
        // is left.
        JSONArray page = rows.get("/manager/house/apply/page", token, "length", 500).getJSONArray("data");
        assertThat(page.stream().map(a -> ((JSONObject) a).getStr("studentId"))).containsExactly(student + "");
        // The admin is not filtered and finds the other student's application by keyword on the
        // name.
        assertThat(rows.get("/manager/house/apply/page", admin, "keyword", "他" + rows.tag).getJSONArray("data")).hasSize(1);
    }

    @Test
    @DisplayName("J58 the guard offers the rooms to view, lists the applications waiting for viewing, opens one and shows the room")
    void guardShowsRoom() throws Exception {
        applyCheckIn();
        int id = rows.latestApplyOf(student);
        rows.post("/manager/house/apply/approved", admin, JSONUtil.createObj().set("id", id).set("hasScholarship", 0));
        String guard = rows.guardToken();
        // The guard can offer rooms himself, which moves the application to WAIT_VIEWING without
        // the manager's provide step.
        assertThat(rows.post("/app/guard/provide", guard, JSONUtil.createObj().set("id", id).set("houseOptions", "R" + rows.tag))
                .getInt("code")).isEqualTo(200);
        assertThat(rows.apply(id)).containsEntry("current_state", "WAIT_VIEWING").containsEntry("house_options", "R" + rows.tag);
        // The check uses contains, not an exact list, since the guard's page can hold applications
        // from other tests too.
        JSONArray page = rows.get("/app/guard/page", guard, "length", 500).getJSONArray("data");
        assertThat(page.stream().map(a -> ((JSONObject) a).getInt("id"))).contains(id);
        JSONObject details = rows.get("/app/guard/details", guard, "id", id).getJSONObject("data");
        assertThat(details.getStr("passportNumber")).isEqualTo("P" + rows.tag);
        rows.post("/app/guard/viewing/start", guard, JSONUtil.createObj().set("id", id));
        assertThat(rows.apply(id).get("current_state")).isEqualTo("UNDER_VIEWING");
        rows.post("/app/guard/viewing/finish", guard, JSONUtil.createObj().set("id", id));
        // Finishing clears current_operator_name on the application, while the last step row keeps
        // the guard's name.
        assertThat(rows.apply(id)).containsEntry("current_state", "VIEWING_COMPLETED").containsEntry("current_operator_name", null);
        assertThat(jdbc.queryForObject("SELECT current_operator_name FROM dm_mode_house_apply WHERE parent_id = ? ORDER BY id DESC LIMIT 1",
                String.class, id)).isEqualTo("保卫" + rows.tag);
    }

    @Test
    @DisplayName("J58 the guard photographs and inspects old rooms: passed moves a check-out to refund and a room change to viewing, failed sends it back")
    void guardInspects() throws Exception {
        String guard = rows.guardToken();
        // Three applications are inserted straight in APPROVE, two check-outs and one room change,
        // so each inspection outcome gets its own row.
        int[] ids = new int[3];
        String[] types = {"checkOut", "changeRoom", "checkOut"};
        for (int i = 0; i < 3; i++) {
            ids[i] = rows.insert("INSERT INTO dm_mode_house_apply (student_id, student_name, apply_type, current_state, is_deleted, create_time, update_time) "
                    + "VALUES (?, ?, ?, 'APPROVE', 0, NOW(), NOW())", student + "", "生" + rows.tag, types[i]);
        }
        // One JSON object is reused, and each set changes it in place, so every call sends the
        // fields set so far with the new id and photo.
        JSONObject photo = JSONUtil.createObj().set("photo", "/upload/old.jpg").set("acRemote", 1).set("furniture", 1).set("roomMate", 0);
        JSONArray page = rows.get("/app/guard/page", guard, "length", 500).getJSONArray("data");
        assertThat(page.stream().map(a -> ((JSONObject) a).getInt("id"))).contains(ids[0], ids[1], ids[2]);
        // The photo endpoint stores old_room_photo alone; the passed check later overwrites it
        // with its own photo.
        rows.post("/app/guard/old/room/photo", guard, photo.set("id", ids[0]).set("photo", "/upload/before.jpg"));
        assertThat(rows.apply(ids[0]).get("old_room_photo")).isEqualTo("/upload/before.jpg");
        // Passing a check-out gives REFUND_CONFIRM, passing a room change gives WAIT_VIEWING, and
        // failing gives CHECK_FAILED.
        rows.post("/app/guard/check/passed", guard, photo.set("id", ids[0]).set("photo", "/upload/old.jpg"));
        rows.post("/app/guard/check/passed", guard, photo.set("id", ids[1]));
        rows.post("/app/guard/check/failed", guard, photo.set("id", ids[2]));
        assertThat(rows.apply(ids[0])).containsEntry("current_state", "REFUND_CONFIRM").containsEntry("old_room_photo", "/upload/old.jpg");
        assertThat(rows.apply(ids[1]).get("current_state")).isEqualTo("WAIT_VIEWING");
        assertThat(rows.apply(ids[2]).get("current_state")).isEqualTo("CHECK_FAILED");
        // An empty photo is refused with a message even though the body still carries the third
        // id.
        assertThat(rows.post("/app/guard/check/passed", guard, photo.set("photo", "")).getStr("msg")).isEqualTo("请上传照片");
    }

    @Test
    @DisplayName("J56 the student confirms the offered room: room sex, room snapshot and a new student number, unused also past 99 a day; or refuses it")
    void studentConfirms() throws Exception {
        // The room starts with sex 3; confirming changes it to 1.
        jdbc.update("UPDATE dm_mode_dorm_lou_floor_room SET sex = 3 WHERE id = ?", room);
        // Numbers given today start with the date as yyyyMMdd and an 8. Students with suffixes 99
        // and 100 are added first, so the new number must skip both and may run past two digits.
        String prefix = DateUtil.today().replace("-", "") + "8";
        rows.post("/student/insetOrUpdate", admin, JSONUtil.createObj().set("name", "九九" + rows.tag).set("studentNumber", prefix + "99"));
        rows.post("/student/insetOrUpdate", admin, JSONUtil.createObj().set("name", "一百" + rows.tag).set("studentNumber", prefix + "100"));
        int id = toViewingCompleted(rows.scholarshipType("奖" + rows.tag, "300", "10"));
        assertThat(confirm(id).getInt("code")).isEqualTo(200);
        Map<String, Object> row = rows.apply(id);
        assertThat(row.get("current_state")).isEqualTo("SETTLEMENT");
        assertThat(row.get("selected_house_id")).isEqualTo((long) room);
        assertThat(JSONUtil.parseObj(row.get("room_info")).getStr("louName")).isEqualTo("楼" + rows.tag);
        String number = jdbc.queryForObject("SELECT student_number FROM dm_mode_student WHERE id = ?", String.class, student);
        // The new number is eight date digits, an 8 and at least two more digits, and it is copied
        // onto the application row.
        assertThat(number).matches("\\d{8}8\\d{2,}").isEqualTo(row.get("student_number"));
        // Exactly one live student holds the number, so neither taken suffix was reused.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_mode_student WHERE is_deleted = 0 AND student_number = ?", Integer.class, number)).isEqualTo(1);
        assertThat(jdbc.queryForObject("SELECT sex FROM dm_mode_dorm_lou_floor_room WHERE id = ?", Integer.class, room)).isEqualTo(1);

        int other = rows.student("拒" + rows.tag, "138" + rows.tag, 1);
        String otherToken = rows.studentToken(other);
        // A second student's application is inserted straight in VIEWING_COMPLETED for the refuse
        // path.
        int refused = rows.insert("INSERT INTO dm_mode_house_apply (student_id, apply_type, current_state, is_deleted, create_time, update_time) "
                + "VALUES (?, 'checkIn', 'VIEWING_COMPLETED', 0, NOW(), NOW())", other + "");
        // Refusing the offered room moves the application to VIEWING_FAILED.
        assertThat(rows.post("/app/house/apply/refused", otherToken, JSONUtil.createObj().set("id", refused)).getInt("code")).isEqualTo(200);
        assertThat(rows.apply(refused).get("current_state")).isEqualTo("VIEWING_FAILED");
        // Confirm without confirmSignature is refused with a signature message.
        assertThat(rows.post("/app/house/apply/confirm", otherToken, JSONUtil.createObj().set("id", refused).set("selectedHouseId", room)
                .set("selectedHouseName", "R")).getStr("msg")).isEqualTo("请确认签名");
    }

    @Test
    @DisplayName("J59 fees: registration bills 3 months and 15 days at 1200/month less a 300/month scholarship over Feb-Mar")
    void feeAndPaymentRegistration() throws Exception {
        int id = toViewingCompleted(rows.scholarshipType("奖" + rows.tag, "300", "10"));
        confirm(id);
        // 2026-01-01..04-15 is 105 days (monthly): Jan, Feb, Mar at 1200 = 3600, and 1-15 April at 1200/30 = 40.00 a day = 600;
        // the scholarship (2026-02-01..03-31) takes 300 off February and March.
        JSONObject preview = rows.post("/manager/house/apply/fee/calculate", admin, JSONUtil.createObj().set("id", id)
                .set("roomSizeType", sizeType + "").set("deposit", 500).set("paymentTimeStart", "2026-01-01").set("paymentTimeEnd", "2026-04-15"))
                .getJSONObject("data");
        // rentAmount 4200 is 3600 for January to March plus 600 for fifteen April days.
        // reductionAmount is 2 x 300 = 600. shouldPayAmount is 4200 - 600 + 500 deposit = 4100.
        assertThat(preview.getBigDecimal("rentAmount")).isEqualByComparingTo("4200");
        assertThat(preview.getBigDecimal("reductionAmount")).isEqualByComparingTo("600");
        assertThat(preview.getBigDecimal("shouldPayAmount")).isEqualByComparingTo("4100");
        assertThat(preview.getStr("billingType")).isEqualTo("monthly");
        // The preview leaves the state at SETTLEMENT.
        assertThat(rows.apply(id).get("current_state")).isEqualTo("SETTLEMENT");

        // Registration stores the terms. pendingAmount 4100 includes the deposit,
        // should_pay_amount 3600 is rent less reduction without it, and total_amount is the full
        // 4200.
        JSONObject registered = register(id).getJSONObject("data");
        assertThat(registered.getBigDecimal("pendingAmount")).isEqualByComparingTo("4100");
        Map<String, Object> row = rows.apply(id);
        assertThat(row.get("current_state")).isEqualTo("PAYMENT");
        assertThat((BigDecimal) row.get("should_pay_amount")).isEqualByComparingTo("3600");
        assertThat((BigDecimal) row.get("total_amount")).isEqualByComparingTo("4200");
        assertThat((BigDecimal) row.get("deposit")).isEqualByComparingTo("500");

        // 2026-01-20..02-05 is 17 days (daily, 50 a day): 850; without an application the scholarship covers the stay: 17 x 10 off.
        JSONObject daily = rows.post("/manager/house/apply/calculate", admin, JSONUtil.createObj().set("paymentTimeStart", "2026-01-20")
                .set("paymentTimeEnd", "2026-02-05").set("roomSizeType", sizeType).set("scholarshipTypeId",
                        jdbc.queryForObject("SELECT scholarship_type_id FROM dm_mode_house_apply WHERE id = ?", Integer.class, id))).getJSONObject("data");
        // 850 = 17 x 50, and 680 = 850 - 17 x 10. The days split as 12 in January (20th to 31st)
        // and 5 in February.
        assertThat(daily.getBigDecimal("totalAmount")).isEqualByComparingTo("850");
        assertThat(daily.getBigDecimal("shouldPayAmount")).isEqualByComparingTo("680");
        assertThat(daily.getJSONArray("monthlyDetails").stream().map(d -> ((JSONObject) d).getInt("days"))).containsExactly(12, 5);
    }

    @Test
    @DisplayName("J59 payment (confirm and preview) and its rejection; the fee service's own refusals")
    void paymentRules() throws Exception {
        int scholarship = rows.scholarshipType("奖" + rows.tag, "300", "10");
        int id = toViewingCompleted(scholarship);
        confirm(id);
        // The same body is sent three times: first with deposit 0, which is refused, then with
        // deposit 500 for the preview and the payment.
        JSONObject payment = JSONUtil.createObj().set("id", id).set("actualPaymentType", "monthly").set("roomSizeType", sizeType)
                .set("scholarshipTypeId", scholarship)
                .set("paymentStandard", "1200").set("deposit", 0).set("paymentTimeStart", "2026-01-01").set("paymentTimeEnd", "2026-04-15");
        assertThat(rows.post("/manager/house/apply/payment", admin, payment).getStr("msg")).isEqualTo("押金必须大于0");
        JSONObject preview = rows.post("/manager/house/apply/payment/preview", admin, payment.set("deposit", 500)).getJSONObject("data");
        // The preview's 3600 is the 4200 rent less the 600 scholarship, without the deposit, and
        // the state stays SETTLEMENT until the payment call.
        assertThat(preview.getBigDecimal("shouldPayAmount")).isEqualByComparingTo("3600");
        assertThat(rows.apply(id).get("current_state")).isEqualTo("SETTLEMENT");
        assertThat(rows.post("/manager/house/apply/payment", admin, payment).getInt("code")).isEqualTo(200);
        assertThat(rows.apply(id)).containsEntry("current_state", "PAYMENT").containsEntry("current_step_name", null);
        // bill_detail keeps one monthlyDetails entry per month touched: January to April gives 4.
        assertThat(JSONUtil.parseObj(rows.apply(id).get("bill_detail")).getJSONArray("monthlyDetails")).hasSize(4);

        // Rejecting the payment returns the application to SETTLEMENT with the reason, clears
        // payment_time_start and the verified flag, and leaves the payment to be entered again.
        assertThat(rows.post("/manager/house/apply/payment/rejected", admin, JSONUtil.createObj().set("id", id).set("reason", "凭证不清"))
                .getInt("code")).isEqualTo(200);
        assertThat(rows.apply(id)).containsEntry("current_state", "SETTLEMENT").containsEntry("payment_rejected_reason", "凭证不清")
                .containsEntry("payment_time_start", null).containsEntry("is_payment_verified", 0);

        // A start equal to the end is refused; the end must fall after the start.
        JSONObject fee = JSONUtil.createObj().set("paymentTimeStart", "2026-01-01").set("paymentTimeEnd", "2026-01-01").set("roomSizeType", sizeType);
        assertThat(rows.post("/manager/house/apply/calculate", admin, fee).getStr("msg")).isEqualTo("结束时间必须晚于开始时间");
        // sizeType + 1 has no fee standard here, so the lookup fails.
        assertThat(rows.post("/manager/house/apply/calculate", admin, fee.set("paymentTimeEnd", "2026-02-01").set("roomSizeType", sizeType + 1))
                .getStr("msg")).isEqualTo("未找到对应房型的收费标准");
        // An application row without scholarship dates makes calculate refuse when a scholarship
        // type is sent with its id.
        int noTerm = rows.insert("INSERT INTO dm_mode_house_apply (student_id, apply_type, current_state, is_deleted) VALUES (?, 'checkIn', 'SETTLEMENT', 0)", student + "");
        assertThat(rows.post("/manager/house/apply/calculate", admin, fee.set("id", noTerm).set("roomSizeType", sizeType).set("scholarshipTypeId", 1))
                .getStr("msg")).isEqualTo("奖学金期限未设置，请在辅导员审核阶段补全");
    }

    @Test
    @DisplayName("J60 the whole path: apply, approve, offer, view, confirm, fee, payment, complete; the student gets a bed in the room")
    void completeCheckIn() throws Exception {
        int id = toViewingCompleted(rows.scholarshipType("奖" + rows.tag, "300", "10"));
        confirm(id);
        register(id);
        // Completing with 3600 paid and a 500 deposit matches the registered amounts, and the row
        // is marked PAID_ALL and verified.
        JSONObject done = rows.post("/manager/house/apply/completed", admin, JSONUtil.createObj().set("id", id)
                .set("actualPayAmount", 3600).set("actualDeposit", 500));
        assertThat(done.getInt("code")).isEqualTo(200);
        Map<String, Object> row = rows.apply(id);
        assertThat(row).containsEntry("current_state", "COMPLETED").containsEntry("payment_status", "PAID_ALL").containsEntry("is_payment_verified", 1);
        // The bed is found through the student's bed_id. It must be in the chosen room and
        // occupied, with one move-in row (type 0) for that bed in the change log.
        Map<String, Object> bed = jdbc.queryForMap("SELECT d.id, d.room_id, d.state FROM dm_mode_dorm d JOIN dm_mode_student s ON s.bed_id = d.id WHERE s.id = ?", student);
        assertThat(bed).containsEntry("room_id", room).containsEntry("state", 1);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_student_dorm_change WHERE student_id = ? AND type = 0 AND dorm_id = ?",
                Integer.class, student, bed.get("id"))).isEqualTo(1);
        // The student's paid-until date is the registered payment end.
        assertThat(jdbc.queryForObject("SELECT DATE_FORMAT(payment_time_end, '%Y-%m-%d') FROM dm_mode_student WHERE id = ?", String.class, student))
                .isEqualTo("2026-04-15");

        // the manager's list of housed students (buildings he looks after) shows the bed and the payment totals
        rows.insert("INSERT INTO auth_manage_lou (manager_id, lou_id, is_deleted) VALUES (1, ?, 0)", building[1]);
        // The keyword matches the student's name, and the row carries the room name and the paid
        // total of 3600.
        JSONArray housed = rows.get("/manager/house/apply/student/page", admin, "keyword", "生" + rows.tag).getJSONArray("data");
        // the shared admin keeps no building, as other tests read his scope as "all buildings"
        jdbc.update("DELETE FROM auth_manage_lou WHERE manager_id = 1 AND lou_id = ?", building[1]);
        assertThat(housed).hasSize(1);
        assertThat(housed.getJSONObject(0).getStr("roomName")).isEqualTo("R" + rows.tag);
        assertThat(housed.getJSONObject(0).getJSONObject("houseApplyStatsVo").getBigDecimal("actualPayAmountTotal")).isEqualByComparingTo("3600");

        // a step out of order: the guard cannot offer rooms again on a completed application
        assertThat(rows.post("/app/guard/provide", rows.guardToken(), JSONUtil.createObj().set("id", id).set("houseOptions", "X"))
                .getStr("msg")).isEqualTo("该申请已处理完成");
        // An end earlier than the current payment end is refused.
        assertThat(rows.post("/manager/house/apply/renew", admin, JSONUtil.createObj().set("id", id).set("paymentTimeEnd", "2026-03-01"))
                .getStr("msg")).isEqualTo("续期后的结束时间必须晚于原结束时间");
        // A later end is accepted, and should_pay_amount is worked out again over the longer span.
        assertThat(rows.post("/manager/house/apply/renew", admin, JSONUtil.createObj().set("id", id).set("paymentTimeEnd", "2026-05-15"))
                .getInt("code")).isEqualTo(200);
        // 2026-01-01..05-15: four months at 1200 and 15 days of May at 1200/31 = 38.71 a day (580.65), less 600 scholarship
        assertThat((BigDecimal) rows.apply(id).get("should_pay_amount")).isEqualByComparingTo("4780.65");
    }

    @Test
    @DisplayName("J60 completing a room change moves the student to a free bed of the new room; a check-out frees the bed and books the refund")
    void completeChangeRoomAndCheckOut() throws Exception {
        // A second room of the same size type with one bed, the target of the change.
        int other = rows.room(building, "T" + rows.tag, 1, sizeType, 1);
        // The student is put by hand into the lowest bed of the test room with a paid-until date,
        // so there is an old bed to leave.
        int bed = jdbc.queryForObject("SELECT MIN(id) FROM dm_mode_dorm WHERE room_id = ?", Integer.class, room);
        jdbc.update("UPDATE dm_mode_dorm SET state = 1, student_id = ? WHERE id = ?", student, bed);
        jdbc.update("UPDATE dm_mode_student SET state = 1, bed_id = ?, payment_time_end = '2026-06-30' WHERE id = ?", bed, student);
        // A changeRoom application is inserted straight in PAYMENT, with 100 to pay and no
        // deposit, pointing at the other room.
        int change = rows.insert("INSERT INTO dm_mode_house_apply (student_id, apply_type, current_state, selected_house_id, should_pay_amount, deposit, is_deleted) "
                + "VALUES (?, 'changeRoom', 'PAYMENT', ?, 100, 0, 0)", student + "", other);
        // Completion needs an actual amount, and 150 exceeds the 100 to pay, so both calls are
        // refused before the 100 is accepted.
        assertThat(rows.post("/manager/house/apply/completed", admin, JSONUtil.createObj().set("id", change)).getStr("msg"))
                .isEqualTo("请选择实际支付金额或实际支付押金");
        assertThat(rows.post("/manager/house/apply/completed", admin, JSONUtil.createObj().set("id", change).set("actualPayAmount", 150))
                .getStr("msg")).isEqualTo("实际支付房租不可超过应支付房租");
        assertThat(rows.post("/manager/house/apply/completed", admin, JSONUtil.createObj().set("id", change).set("actualPayAmount", 100))
                .getInt("code")).isEqualTo(200);
        // The student now sits in the other room's only bed, the old bed is free with no student,
        // and one type 2 row is logged.
        Map<String, Object> now = jdbc.queryForMap("SELECT d.room_id, d.state FROM dm_mode_dorm d JOIN dm_mode_student s ON s.bed_id = d.id WHERE s.id = ?", student);
        assertThat(now).containsEntry("room_id", other).containsEntry("state", 1);
        assertThat(jdbc.queryForMap("SELECT state, student_id FROM dm_mode_dorm WHERE id = ?", bed)).containsEntry("state", 0).containsEntry("student_id", null);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_student_dorm_change WHERE student_id = ? AND type = 2 AND to_dorm_id = ?",
                Integer.class, student, bed)).isEqualTo(1);
        assertThat(rows.apply(change)).containsEntry("current_state", "COMPLETED").containsEntry("payment_status", "PAID_ALL");

        // A check-out inserted straight in REFUND_SUBMIT, with 3600 rent and a 500 deposit already
        // paid.
        int out = rows.insert("INSERT INTO dm_mode_house_apply (student_id, apply_type, current_state, actual_pay_amount, actual_deposit, is_deleted) "
                + "VALUES (?, 'checkOut', 'REFUND_SUBMIT', 3600, 500, 0)", student + "");
        // For a check-out the preview gives shouldRefundAmount as the 3600 paid less the
        // totalAmount for the stay up to the end of February.
        JSONObject refund = rows.post("/manager/house/apply/payment/preview", admin, JSONUtil.createObj().set("id", out)
                .set("actualPaymentType", "monthly").set("roomSizeType", sizeType).set("paymentStandard", "1200").set("deposit", 500)
                .set("paymentTimeStart", "2026-01-01").set("paymentTimeEnd", "2026-02-28")).getJSONObject("data");
        assertThat(refund.getBigDecimal("shouldRefundAmount")).isPositive()
                .isEqualByComparingTo(new BigDecimal("3600").subtract(refund.getBigDecimal("totalAmount")));
        // Completing with 1000 of rent and 500 of deposit returned lowers actual_pay_amount to
        // 3600 - 1000 = 2600, and refund_money_actual is 1000 + 500 = 1500.
        assertThat(rows.post("/manager/house/apply/completed", admin, JSONUtil.createObj().set("id", out).set("actualPayAmount", 1000)
                .set("actualDeposit", 500)).getInt("code")).isEqualTo(200);
        Map<String, Object> row = rows.apply(out);
        assertThat(row.get("current_state")).isEqualTo("COMPLETED");
        assertThat((BigDecimal) row.get("actual_pay_amount")).isEqualByComparingTo("2600");
        assertThat((BigDecimal) row.get("refund_money_actual")).isEqualByComparingTo("1500");
        // The student loses state, bed and paid-until date.
        assertThat(jdbc.queryForMap("SELECT state, bed_id, payment_time_end FROM dm_mode_student WHERE id = ?", student))
                .containsEntry("state", 0).containsEntry("bed_id", null).containsEntry("payment_time_end", null);
        // No bed of the other room stays occupied, and exactly one move-out row (type 1) is
        // logged.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_mode_dorm WHERE room_id = ? AND state = 1", Integer.class, other)).isZero();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_student_dorm_change WHERE student_id = ? AND type = 1", Integer.class, student))
                .isEqualTo(1);
    }
}
