/*
 * Exercises the access-control endpoints end to end through MockMvc. Each test seeds buildings,
 * devices, device bindings and pass records through rows or plain JDBC, calls an endpoint, then
 * checks both the JSON answer and the rows left in the database. Requests go out either through
 * call, which is given no token, or through admin, which adds the inherited token; SignIn supplies
 * tokens for a plain manager or an app student. Every count and order asserted below is derived
 * from the seeded rows, so adding a record or device to a test changes the expected numbers.
 */
package com.welsatec.app;

import static com.welsatec.app.AccessRows.call;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.hutool.core.date.DateUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.jobs.DahuaDeviceJob;
import com.welsatec.app.pojos.vo.RecordListVo;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Access-control devices and their records: J68, J76, J77, J81, J82, and J94 outside the prod profile.
 */
class AccessControlJobsTest extends AccessTestBase {

    /**
     * The job is invoked directly in the last test, so its effect can be checked as soon as the
     * call returns.
     */
    @Autowired
    DahuaDeviceJob dahuaDeviceJob;

    /**
     * Handed to SpringUtil in the last test so that the job reads this test context's active
     * profile.
     */
    @Autowired
    ApplicationContext context;

    /**
     * Fixed once per test instance in yyyy-MM-dd form; a record stamped with it plus a clock time
     * falls on today, which the day-scoped endpoints depend on.
     */
    String today = DateUtil.today();

    /**
     * Sends the request with the inherited token, which the manager-side endpoints need, and
     * returns the parsed JSON answer.
     */
    private JSONObject admin(MockHttpServletRequestBuilder request) throws Exception {
        return Api.call(mvc, request, token);
    }

    @Test
    @DisplayName("J68 large screen: devices and in/out counts of an area, per building for a day, and the area's records")
    void largeScreen() throws Exception {
        // Two buildings in one area with one device each; d1 gets two entries and one exit today
        // plus one entry yesterday, d2 one exit today.
        int area = rows.area("区" + u);
        int lou1 = rows.lou(area, "A" + u, 1);
        int lou2 = rows.lou(area, "B" + u, 2);
        int d1 = rows.device(lou1, "A门" + u, "127.0.0.1", "int");
        int d2 = rows.device(lou2, "B门" + u, "127.0.0.1", "out");
        String yesterday = DateUtil.formatDate(DateUtil.yesterday());
        rows.record(d1, "s" + u, "int", today + " 07:00:00");
        rows.record(d1, "s" + u, "int", today + " 08:00:00");
        rows.record(d1, "s" + u, "out", today + " 09:00:00");
        rows.record(d1, "s" + u, "int", yesterday + " 08:00:00");
        rows.record(d2, "t" + u, "out", today + " 10:00:00");
        rows.insert("dm_mode_user", "no", "s" + u, "name", "张" + u, "type", 2);

        // The area totals are not limited to today: deviceCount 2, inoutCount 5, intCount 3
        // (07:00, 08:00 and yesterday's 08:00) and outCount 2 (d1 at 09:00, d2 at 10:00).
        JSONObject count = call(mvc, get("/large/screen/home/device/count").param("id", area + "")).getJSONObject("data");
        assertThat(count.getInt("deviceCount")).isEqualTo(2);
        assertThat(count.getInt("inoutCount")).isEqualTo(5);
        assertThat(count.getInt("intCount")).isEqualTo(3);
        assertThat(count.getInt("outCount")).isEqualTo(2);

        // With the date set to today, yesterday's entry drops out: building A shows 2 entries and
        // 1 exit, building B 0 entries and 1 exit, in building order.
        JSONArray perLou = call(mvc, get("/large/screen/home/device/count/list").param("areaId", area + "")
                .param("date", today)).getJSONArray("data");
        assertThat(perLou).hasSize(2);
        assertThat(perLou.getJSONObject(0).getStr("louName")).isEqualTo("A" + u);
        assertThat(perLou.getJSONObject(0).getInt("intCount")).isEqualTo(2);
        assertThat(perLou.getJSONObject(0).getInt("outCount")).isEqualTo(1);
        assertThat(perLou.getJSONObject(1).getInt("intCount")).isZero();
        assertThat(perLou.getJSONObject(1).getInt("outCount")).isEqualTo(1);
        // Filtering by louId without a date brings yesterday's entry back, so building A counts 3
        // entries.
        assertThat(call(mvc, get("/large/screen/home/device/count/list").param("louId", lou1 + "")).getJSONArray("data")
                .getJSONObject(0).getInt("intCount")).isEqualTo(3);

        JSONArray records = call(mvc, get("/large/screen/home/device/record/list").param("areaId", area + "")
                .param("inout", "int")).getJSONArray("data");
        assertThat(records).hasSize(4);
        // userName comes from the dm_mode_user row inserted above, and address is the device name
        // followed by 门口.
        assertThat(records.getJSONObject(0).getStr("userName")).isEqualTo("张" + u);
        assertThat(records.getJSONObject(0).getStr("louName")).isEqualTo("A" + u);
        assertThat(records.getJSONObject(0).getStr("address")).isEqualTo("A门" + u + "门口");
    }

    @Test
    @DisplayName("J76 devices: added and edited through the endpoint, listed with building and area, filtered, deleted")
    void devices() throws Exception {
        int area = rows.area("区" + u);
        int lou = rows.lou(area, "楼" + u, 1);
        // A save without an id adds a device; the second one is sent without an address and is
        // still accepted.
        postJson("/manager/as/device/edit", JSONUtil.createObj().set("name", "入口" + u).set("ip", "127.0.0.1")
                .set("louId", lou).set("inout", "int").set("address", "东门"));
        postJson("/manager/as/device/edit", JSONUtil.createObj().set("name", "出口" + u).set("ip", "127.0.0.2")
                .set("louId", lou).set("inout", "out"));
        // Ordered by id, so ids.get(0) is the entry device and ids.get(1) the exit device.
        List<String> ids = jdbc.queryForList("SELECT id FROM as_device WHERE lou_id = ? ORDER BY id", String.class, lou);
        assertThat(ids).hasSize(2);

        // A save carrying an id edits that device; only the address is sent, and only the address
        // is checked to change.
        assertThat(postJson("/manager/as/device/edit", JSONUtil.createObj().set("id", ids.get(0)).set("address", "南门"))
                .getInt("code")).isEqualTo(200);
        assertThat(jdbc.queryForObject("SELECT address FROM as_device WHERE id = ?", String.class, ids.get(0))).isEqualTo("南门");

        // Each page row joins the device with its building name and that building's area name; the
        // first row is the entry device.
        JSONObject page = admin(get("/manager/as/device/page").param("louId", lou + ""));
        assertThat(page.getInt("count")).isEqualTo(2);
        JSONObject first = page.getJSONArray("data").getJSONObject(0);
        assertThat(first.getStr("name")).isEqualTo("入口" + u);
        assertThat(first.getStr("louName")).isEqualTo("楼" + u);
        assertThat(first.getStr("areaName")).isEqualTo("区" + u);
        // The inout filter leaves the exit device as the first row.
        assertThat(admin(get("/manager/as/device/page").param("louId", lou + "").param("inout", "out"))
                .getJSONArray("data").getJSONObject(0).getStr("name")).isEqualTo("出口" + u);

        // After the exit device is deleted the page holds only the entry device.
        postJson("/manager/as/device/del", JSONUtil.createObj().set("id", ids.get(1)));
        JSONArray left = admin(get("/manager/as/device/page").param("louId", lou + "")).getJSONArray("data");
        assertThat(left).hasSize(1);
        assertThat(left.getJSONObject(0).getStr("id")).isEqualTo(ids.get(0));
    }

    @Test
    @DisplayName("J76 ping: the device at 127.0.0.1 answers and is marked online; one whose host does not resolve is marked offline")
    void ping() throws Exception {
        int online = rows.device(null, "在线" + u, "127.0.0.1", "int");
        int offline = rows.device(null, "离线" + u, "offline-device.invalid", "out");

        // A reachable device gives code 200 with 设备正常 as data; an unreachable one gives code 101
        // with its message instead.
        JSONObject ok = admin(get("/manager/as/ping/" + online));
        assertThat(ok.getInt("code")).isEqualTo(200);
        assertThat(ok.getStr("data")).isEqualTo("设备正常");
        JSONObject down = admin(get("/manager/as/ping/" + offline));
        assertThat(down.getInt("code")).isEqualTo(101);
        assertThat(down.getStr("msg")).isEqualTo("设备异常，请检查网络是否通畅");

        // Each ping also writes the device's status, so the table is read only after both calls.
        assertThat(jdbc.queryForObject("SELECT status FROM as_device WHERE id = ?", String.class, online)).isEqualTo("online");
        assertThat(jdbc.queryForObject("SELECT status FROM as_device WHERE id = ?", String.class, offline)).isEqualTo("offline");
    }

    @Test
    @DisplayName("J76 ping refuses an unknown device and a device without an address")
    void pingRefusals() throws Exception {
        int noIp = rows.device(null, "无地址" + u, null, "int");
        // Id 0 stands for a device that is not there; the no-address device exists but its ip is
        // null, which is refused with a separate message.
        assertThat(admin(get("/manager/as/ping/0")).getStr("msg")).isEqualTo("设备不存在");
        assertThat(admin(get("/manager/as/ping/" + noIp)).getStr("msg")).isEqualTo("设备没有地址");
    }

    @Test
    @DisplayName("J76 users on a device: names from the person table or the manager, ordered by bind number, bound or unbound only")
    void usersOnDevice() throws Exception {
        int device = rows.device(null, "门" + u, "127.0.0.1", "int");
        rows.insert("dm_mode_user", "no", "a" + u, "name", "甲" + u, "type", 2);
        rows.insert("dm_mode_user", "no", "b" + u, "name", "乙" + u, "type", 2);
        rows.insert("auth_manager", "account", "c" + u, "nick_name", "丙" + u);
        // Bind numbers 10, 2 and none, plus a deleted binding numbered 3, set up the order checked
        // below.
        bind(device, "a" + u, "10", 0);
        bind(device, "b" + u, "2", 0);
        bind(device, "c" + u, null, 0);
        bind(device, "d" + u, "3", 1);

        // The deleted binding is left out, so count is 3. The order 丙, 乙, 甲 puts the binding
        // without a number first, then 2 before 10 by value; compared as text, 10 would come
        // before 2. 丙 has no dm_mode_user row and is named from the manager's nick_name.
        JSONObject all = admin(get("/manager/as/user/details").param("deviceId", device + ""));
        assertThat(all.getInt("count")).isEqualTo(3);
        assertThat(all.getJSONArray("data").stream().map(o -> ((JSONObject) o).getStr("name")))
                .containsExactly("丙" + u, "乙" + u, "甲" + u);
        // isBind 1 keeps only bindings that have a number, still in numeric order b then a; isBind
        // 0 keeps only the one without a number.
        JSONArray bound = admin(get("/manager/as/user/details").param("deviceId", device + "").param("isBind", "1"))
                .getJSONArray("data");
        assertThat(bound.stream().map(o -> ((JSONObject) o).getStr("userNo"))).containsExactly("b" + u, "a" + u);
        JSONArray unbound = admin(get("/manager/as/user/details").param("deviceId", device + "").param("isBind", "0"))
                .getJSONArray("data");
        assertThat(unbound.stream().map(o -> ((JSONObject) o).getStr("userNo"))).containsExactly("c" + u);
        // Without deviceId the endpoint refuses with a message.
        assertThat(admin(get("/manager/as/user/details")).getStr("msg")).isEqualTo("需要设备id");
    }

    /**
     * Writes a binding straight to the table with the id device_userNo, the same id shape the
     * /syncAll test expects; szn_time is 0 and deleted becomes is_deleted.
     */
    private void bind(int device, String userNo, String bindNo, int deleted) {
        jdbc.update("INSERT INTO as_device_user (id, device_id, user_no, bind_no, szn_time, is_deleted) VALUES (?, ?, ?, ?, 0, ?)",
                device + "_" + userNo, device + "", userNo, bindNo, deleted);
    }

    @Test
    @DisplayName("J77 records: the manager's list by building and direction, and its workbook export")
    void recordsAndExport() throws Exception {
        int lou = rows.lou(null, "3#" + u, 1);
        int device = rows.device(lou, "门" + u, "127.0.0.1", "int");
        // Ends as the id of the 08:00 entry: the ternary keeps the previous value for the 07:00
        // and 09:00 rows.
        int at8 = 0;
        for (String[] r : new String[][]{{"int", "07:00:00"}, {"int", "08:00:00"}, {"out", "09:00:00"}}) {
            int id = rows.record(device, "s" + u, r[0], today + " " + r[1]);
            // Name and building are written onto each record so that the list and the export below
            // have them to show.
            jdbc.update("UPDATE as_record SET user_name = ?, lou_id = ?, lou_name = ? WHERE id = ?", "张" + u, lou, "3#" + u, id);
            at8 = r[1].startsWith("08") ? id : at8;
        }

        // The entry filter keeps two of the three rows, and the newest, at 08:00, comes first.
        JSONObject list = admin(get("/manager/as/record/list").param("louId", lou + "").param("inout", "int"));
        assertThat(list.getInt("count")).isEqualTo(2);
        JSONObject newest = list.getJSONArray("data").getJSONObject(0);
        assertThat(newest.getStr("userName")).isEqualTo("张" + u);
        assertThat(newest.getStr("louName")).isEqualTo("3#" + u);
        assertThat(newest.getInt("id")).isEqualTo(at8);

        // The export returns a path under /upload/ whose file name carries the building name with
        // # turned into 幢 and ends in _进门记录.xls; the workbook holds the same two entry rows.
        String path = admin(get("/manager/as/record/export").param("louId", lou + "").param("inout", "int")
                .param("startTime", today + " 00:00:00").param("endTime", today + " 23:59:59")).getStr("data");
        assertThat(path).startsWith("/upload/").contains("3幢" + u + "_").endsWith("_进门记录.xls");
        assertThat(AccessRows.sheet(path, RecordListVo.class)).hasSize(2).allMatch(r -> r.getUserName().equals("张" + u) && r.getEventType().equals("int"));
    }

    @Test
    @DisplayName("J77 a manager given buildings sees only their records; one given none sees all")
    void recordsOfManagersBuildings() throws Exception {
        int lou1 = rows.lou(null, "A" + u, 1);
        int lou2 = rows.lou(null, "B" + u, 2);
        for (int lou : new int[]{lou1, lou2}) {
            int id = rows.record(rows.device(lou, "门" + lou, "127.0.0.1", "int"), "s" + u, "int", today + " 08:00:00");
            jdbc.update("UPDATE as_record SET user_name = ?, lou_id = ? WHERE id = ?", "张" + u, lou, id);
        }
        // The manager gets a role and only building B through auth_manage_lou.
        int manager = rows.insert("auth_manager", "account", "m" + u, "nick_name", "管" + u);
        rows.insert("auth_manager_role", "manager_id", manager, "role_id", 1);
        rows.insert("auth_manage_lou", "manager_id", manager, "lou_id", lou2);

        // Signed in as that manager, the list holds only building B's record, while the admin
        // token sees both.
        JSONObject mine = call(mvc, get("/manager/as/record/list").param("keyword", u).header("token", SignIn.manager(mvc, "m" + u)));
        assertThat(mine.getInt("count")).isEqualTo(1);
        assertThat(admin(get("/manager/as/record/list").param("keyword", u)).getInt("count")).isEqualTo(2);
    }

    /** A building "楼u" with a device "门u", and a student u named "学u". */
    private int[] louDeviceAndStudent() {
        // The student's number is u itself and the null gives him no bed.
        int lou = rows.lou(null, "楼" + u, 1);
        int device = rows.device(lou, "门" + u, "127.0.0.1", "int");
        rows.student(u, "学" + u, null);
        return new int[]{lou, device};
    }

    @Test
    @DisplayName("J77 app: today's records of a building's devices for a signed-in student, named from the person table")
    void appRecords() throws Exception {
        int[] louDevice = louDeviceAndStudent();
        int lou = louDevice[0];
        int device = louDevice[1];
        // This dm_mode_user row supplies the name shown on the student's records.
        rows.insert("dm_mode_user", "no", u, "name", "学" + u, "type", 2);
        rows.record(device, u, "int", today + " 07:00:00");
        rows.record(device, u, "out", today + " 12:00:00");
        // Yesterday's entry must not count, since only today's records are listed.
        rows.record(device, u, "int", DateUtil.formatDate(DateUtil.yesterday()) + " 07:00:00");

        String token = SignIn.app(mvc, "1" + u, "学" + u);
        JSONObject page = call(mvc, get("/app/student/device/record").param("louId", lou + "").header("token", token));
        // Two of today's records remain; the newest first is the 12:00 exit, and address is the
        // device name plus 门口 as on the large screen.
        assertThat(page.getInt("count")).isEqualTo(2);
        JSONObject newest = page.getJSONArray("data").getJSONObject(0);
        assertThat(newest.getStr("name")).isEqualTo("学" + u);
        assertThat(newest.getStr("no")).isEqualTo(u);
        assertThat(newest.getStr("eventType")).isEqualTo("out");
        assertThat(newest.getStr("louName")).isEqualTo("楼" + u);
        assertThat(newest.getStr("address")).isEqualTo("门" + u + "门口");
    }

    @Test
    @DisplayName("J77 /recreate fills in the person, college, major, class and building of records that have no name")
    void recreate() throws Exception {
        int[] louDevice = louDeviceAndStudent();
        int lou = louDevice[0];
        int device = louDevice[1];
        // The housemaster gives a second kind of person, whose record is expected to get a name
        // but no college.
        rows.housemaster("h" + u, "宿" + u);
        int studentRecord = rows.record(device, u, "int", today + " 07:00:00");
        int housemasterRecord = rows.record(device, "h" + u, "out", today + " 07:30:00");

        assertThat(call(mvc, get("/recreate")).getInt("code")).isEqualTo(200);
        Map<String, Object> r = rows.await("as_record", studentRecord, "user_name");
        // The student record gains college, major and class names and the building id, with
        // lou_name equal to the device name as asserted.
        assertThat(r).containsEntry("user_name", "学" + u).containsEntry("college_name", "学院" + u)
                .containsEntry("major_name", "专业" + u).containsEntry("class_name", "班" + u)
                .containsEntry("lou_id", lou + "").containsEntry("lou_name", "门" + u);
        assertThat(rows.await("as_record", housemasterRecord, "user_name")).containsEntry("user_name", "宿" + u).containsEntry("college_name", null);
    }

    @Test
    @DisplayName("J81 whitelist: teachers' cards added, found by keyword, edited and deleted")
    void whitelist() throws Exception {
        // Each save without an id adds an entry; both entries are found by the same keyword.
        postJson("/manager/bmd/edit", JSONUtil.createObj().set("userNo", "T" + u).set("code", "C" + u).set("name", "王" + u));
        postJson("/manager/bmd/edit", JSONUtil.createObj().set("userNo", "U" + u).set("code", "D" + u).set("name", "李" + u));
        JSONObject page = admin(get("/manager/bmd/page").param("keyword", u));
        assertThat(page.getInt("count")).isEqualTo(2);

        // Editing by id changes the name while the card code C stays, so an edit leaves fields it
        // does not send untouched.
        String id = jdbc.queryForObject("SELECT id FROM dm_user_bmd WHERE user_no = ?", String.class, "T" + u);
        postJson("/manager/bmd/edit", JSONUtil.createObj().set("id", id).set("name", "赵" + u));
        assertThat(admin(get("/manager/bmd/page").param("keyword", "赵" + u)).getJSONArray("data").getJSONObject(0)
                .getStr("code")).isEqualTo("C" + u);

        // Deleting one entry leaves only the other in the keyword search.
        postJson("/manager/bmd/del", JSONUtil.createObj().set("id", id));
        JSONArray left = admin(get("/manager/bmd/page").param("keyword", u)).getJSONArray("data");
        assertThat(left).hasSize(1);
        assertThat(left.getJSONObject(0).getStr("userNo")).isEqualTo("U" + u);
    }

    @Test
    @DisplayName("J81 a new whitelist entry whose teacher number or card is known is refused, also after a delete")
    void whitelistDuplicates() throws Exception {
        postJson("/manager/bmd/edit", JSONUtil.createObj().set("userNo", "T" + u).set("code", "C" + u));
        // A new entry is refused when either its teacher number or its card code matches an
        // existing entry.
        assertThat(postJson("/manager/bmd/edit", JSONUtil.createObj().set("userNo", "T" + u).set("code", "X" + u))
                .getStr("msg")).isEqualTo("该教师或者物理卡号已存在");
        assertThat(postJson("/manager/bmd/edit", JSONUtil.createObj().set("userNo", "X" + u).set("code", "C" + u))
                .getStr("msg")).isEqualTo("该教师或者物理卡号已存在");
        // Soft-deleting the first entry in SQL does not free its teacher number: the duplicate
        // check still counts deleted rows.
        jdbc.update("UPDATE dm_user_bmd SET is_deleted = 1 WHERE user_no = ?", "T" + u);
        assertThat(postJson("/manager/bmd/edit", JSONUtil.createObj().set("userNo", "T" + u).set("code", "Y" + u))
                .getStr("msg")).isEqualTo("该教师或者物理卡号已存在");
    }

    @Test
    @DisplayName("J82 /syncAll, for a signed-in manager only, binds every resident of a building to each of its devices, reviving a deleted binding")
    void syncAll() throws Exception {
        int lou = rows.lou(null, "楼" + u, 1);
        int d1 = rows.device(lou, "入" + u, "127.0.0.1", "int");
        int d2 = rows.device(lou, "出" + u, "127.0.0.1", "out");
        rows.student("a" + u, "甲", rows.bed(lou, "1"));
        rows.student("b" + u, "乙", rows.bed(lou, "2"));
        rows.student("c" + u, "丙", null);
        // a gets a deleted binding to d1 numbered 5, which the job must revive; c has no bed and
        // must stay unbound.
        bind(d1, "a" + u, "5", 1);

        // Without a manager token the call answers 102; with the admin token it answers 200.
        assertThat(call(mvc, get("/syncAll")).getInt("code")).isEqualTo(102);
        assertThat(admin(get("/syncAll")).getInt("code")).isEqualTo(200);
        List<String> live = jdbc.queryForList("SELECT id FROM as_device_user WHERE device_id IN (?, ?) AND user_no LIKE ? AND is_deleted = 0",
                String.class, d1 + "", d2 + "", "%" + u);
        // Two residents with beds times two devices give four live bindings, each with the id
        // device_userNo.
        assertThat(live).containsExactlyInAnyOrder(d1 + "_a" + u, d2 + "_a" + u, d1 + "_b" + u, d2 + "_b" + u);
        // The revived row keeps the id d1_a and its user number, with szn_time 0.
        assertThat(rows.row("SELECT szn_time, user_no FROM as_device_user WHERE id = ?", d1 + "_a" + u))
                .containsEntry("szn_time", 0).containsEntry("user_no", "a" + u);
    }

    @Test
    @DisplayName("J82 /dataProcessing, for a signed-in manager only, keeps on devices 51 and 52 only the residents of building 86 floor 1 and housemasters")
    void dataProcessing() throws Exception {
        // The bed of a is made with 1 and that of b with 2 in building 86; only a is kept on
        // device 51 below, matching the floor-1 rule.
        rows.student("a" + u, "甲", rows.bed(86, "1"));
        rows.student("b" + u, "乙", rows.bed(86, "2"));
        rows.housemaster("h" + u, "宿");
        bind(51, "a" + u, null, 0);
        bind(51, "h" + u, null, 0);
        bind(51, "b" + u, null, 0);
        // x is bound to 52 and 53; only devices 51 and 52 are in the job's scope, so 53_x
        // survives.
        bind(52, "x" + u, null, 0);
        bind(53, "x" + u, null, 0);

        assertThat(call(mvc, get("/dataProcessing")).getInt("code")).isEqualTo(102);
        assertThat(admin(get("/dataProcessing")).getInt("code")).isEqualTo(200);
        List<String> live = jdbc.queryForList("SELECT id FROM as_device_user WHERE user_no LIKE ? AND is_deleted = 0",
                String.class, "%" + u);
        // 51_b and 52_x are removed, while 51_h stays as a housemaster binding.
        assertThat(live).containsExactlyInAnyOrder("51_a" + u, "51_h" + u, "53_x" + u);
    }

    @Test
    @DisplayName("J94 outside the prod profile the hourly job writes no person rows")
    void dahuaJobOutsideProd() {
        // The student exists before the job runs, so a write would show up as a dm_mode_user row
        // with his number.
        rows.student(u, "学" + u, null);
        // The job reads the profile through SpringUtil, which holds the context started last (maybe the prod one).
        new SpringUtil().setApplicationContext(context);
        dahuaDeviceJob.vUser2Table();
        // Outside prod the job must leave the table without that person.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_mode_user WHERE no = ?", Integer.class, u)).isZero();
    }
}
