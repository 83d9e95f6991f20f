/*
 * Integration tests that walk a door lock through its life over the HTTP API: set-up in a room,
 * keys, the admin's own operations, the gateway and manager lists, and operation records. Each
 * test builds its own room, residents, housemaster and lock through lockedRoom or handedOver,
 * calls endpoints through MockMvc via DoorLockTestData.call, and checks the result in the database
 * with JdbcTemplate. Some tests also check the lock on the platform through
 * DoorLockTestData.platformLock. Tests share only the database. Random phone numbers and name
 * suffixes built from them keep one test's rows apart from another's.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.config.DoorLockConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/** J84-J89: a lock's life from its set-up in a room; needs stubs/WeChatStub.java and stubs/DoorLockStub.java running. */
@SpringBootTest
@AutoConfigureMockMvc
class DoorLockJobsTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    DoorLockConfig doorLockConfig;

    /**
     * Helper for inserts, sign-ins, lock set-up and API calls; setUp rebuilds it before each test
     * around the injected MockMvc and JdbcTemplate.
     */
    DoorLockTestData data;

    @BeforeEach
    void setUp() {
        data = new DoorLockTestData(mvc, jdbc);
    }

    /** A room with residents a (who sets up the lock) and b, a housemaster h of its building, and the lock. */
    static class Room {
        /**
         * Ids from data.room, used by index: 0 is the campus, 1 the area, 2 the building (lou), 3
         * the floor and 4 the room.
         */
        int[] ids;
        int room;
        /**
         * The tail of a's phone from index 6 on is reused to name the room "R…" and its building
         * "锁楼R…", so the names differ from test to test.
         */
        String a = DoorLockTestData.phone();
        String b = DoorLockTestData.phone();
        String h = DoorLockTestData.phone();
        int aId;
        int bId;
        String aToken;
        String bToken;
        /**
         * Lock id kept as a string, as the endpoints take it; lockRow parses it with Long.valueOf.
         */
        String lock;
    }

    /**
     * Residents and the housemaster must exist before the sign-ins. The lock is set up last with
     * a's token, with no force flag, which makes a the lock's first admin.
     */
    Room lockedRoom() throws Exception {
        Room r = new Room();
        r.ids = data.room("R" + r.a.substring(6));
        r.room = r.ids[4];
        r.aId = data.resident(r.room, "门主甲", r.a);
        r.bId = data.resident(r.room, "室友乙", r.b);
        data.housemaster(r.ids[2], "宿管丙", r.h);
        r.aToken = data.signIn(r.a, "门主甲");
        r.bToken = data.signIn(r.b, "室友乙");
        r.lock = data.initLock(r.aToken, r.room, r.a, null);
        return r;
    }

    /** The live keys of a lock: holder's phone to user type. */
    Map<String, Integer> keys(String lock) {
        Map<String, Integer> keys = new HashMap<>();
        // Only live keys count. Map.put means a phone with two live keys keeps the type of the
        // last row read.
        jdbc.queryForList("SELECT visit_phone, user_type FROM dm_door_lock_key WHERE is_deleted = 0 AND lock_id = ?", lock)
                .forEach(row -> keys.put((String) row.get("visit_phone"), (Integer) row.get("user_type")));
        return keys;
    }

    Map<String, Object> lockRow(String lock) {
        // queryForMap throws if the id has no row. Soft-deleted locks are still found, which is
        // what assertGone relies on.
        return jdbc.queryForMap("SELECT * FROM dm_door_lock_info WHERE id = ?", Long.valueOf(lock));
    }

    /** The lock row and all its keys are marked deleted. */
    void assertGone(String lock) {
        // Deletion is soft: the lock row stays with is_deleted 1, and keys() drops deleted keys,
        // so an empty map means every key was marked.
        assertThat(lockRow(lock)).containsEntry("is_deleted", 1);
        assertThat(keys(lock)).isEmpty();
    }

    int keyId(String lock, String phone) {
        // queryForObject needs exactly one live key for the phone and throws on none or several.
        return jdbc.queryForObject("SELECT id FROM dm_door_lock_key WHERE is_deleted = 0 AND lock_id = ? AND visit_phone = ?", Integer.class, lock, phone);
    }

    @Test
    @DisplayName("J84 set up a lock: area, building and room pickers, the platform's lock, keys for residents and housemaster")
    void initLock() throws Exception {
        Room r = lockedRoom();
        // A second room in the same building with sort 2, so the room list must return the lock's
        // room first, then this one.
        int otherRoom = data.insert("dm_mode_dorm_lou_floor_room", "floor_id", r.ids[3], "lou_id", r.ids[2], "room_no", "B" + r.b.substring(6), "sort", 2);
        JSONArray areas = data.call(get("/door/lock/area/list").param("campusId", String.valueOf(r.ids[0])), r.aToken).getJSONArray("data");
        assertThat(areas.getJSONObject(0).getInt("id")).isEqualTo(r.ids[1]);
        assertThat(data.call(get("/door/lock/area/lou/list").param("areaId", String.valueOf(r.ids[1])), r.aToken)
                .getJSONArray("data").getJSONObject(0).getStr("name")).isEqualTo("锁楼R" + r.a.substring(6));
        JSONArray rooms = data.call(get("/door/lock/area/room/list").param("louId", String.valueOf(r.ids[2])), r.aToken).getJSONArray("data");
        // containsExactly checks the order as well as the ids.
        assertThat(rooms.stream().map(o -> ((JSONObject) o).getInt("id"))).containsExactly(r.room, otherRoom);

        Map<String, Object> lock = lockRow(r.lock);
        // The lock is read back from the platform by its device_lock_id. Its lockData is expected
        // to be "ld-" followed by the room id.
        JSONObject platform = DoorLockTestData.platformLock(doorLockConfig, (String) lock.get("device_lock_id"));
        assertThat(platform.getStr("lockData")).isEqualTo("ld-" + r.room);
        // The lock row links to the room and to a's resident id, and stores the keyData the
        // platform gave out.
        assertThat(lock).containsEntry("room_id", r.room).containsEntry("user_id", r.aId).containsEntry("key_data", platform.getStr("keyData"));
        // a, who set up the lock, and the building's housemaster h get type-2 keys; roommate b
        // gets type 1.
        assertThat(keys(r.lock)).containsOnly(entry(r.a, 2), entry(r.b, 1), entry(r.h, 2));
    }

    @Test
    @DisplayName("J84 rules: a room's second lock asks first, force replaces the old one; a room of user type 3 gives type-3 keys; no lock data")
    void initLockRules() throws Exception {
        Room r = lockedRoom();
        // A second set-up of an already locked room without force answers code 123 and replaces
        // nothing.
        JSONObject ask = data.call(post("/door/lock/platform/initLock"), r.aToken,
                JSONUtil.createObj().set("roomId", r.room).set("lockData", "again").set("phone", r.a));
        assertThat(ask.getInt("code")).isEqualTo(123);
        // Room user_type is changed before the forced set-up, so the new lock's resident key takes
        // type 3 while a and h keep type 2.
        jdbc.update("UPDATE dm_mode_dorm_lou_floor_room SET user_type = '3' WHERE id = ?", r.room);
        // The "1" force flag replaces the lock: the old lock and its keys are soft-deleted and a
        // new lock id is returned.
        String second = data.initLock(r.aToken, r.room, r.a, "1");
        assertGone(r.lock);
        assertThat(keys(second)).containsOnly(entry(r.a, 2), entry(r.b, 3), entry(r.h, 2));
        // Without lockData the set-up is refused with this message.
        JSONObject noData = data.call(post("/door/lock/platform/initLock"), r.aToken, JSONUtil.createObj().set("roomId", r.room));
        assertThat(noData.getStr("msg")).isEqualTo("lockData不可为空");
    }

    @Test
    @DisplayName("J85 keys: list, add a visitor key, delete it, hand the admin key to a roommate")
    void keys() throws Exception {
        Room r = lockedRoom();
        String visitor = DoorLockTestData.phone();
        // A visitor key (userType 0) limited to 2 uses for a phone that is not a resident.
        JSONObject add = data.call(post("/door/lock/key/add"), r.aToken, JSONUtil.createObj().set("lockId", r.lock)
                .set("keyType", "ecard").set("keyData", "kd").set("userType", 0).set("times", 2).set("visitPhone", visitor));
        assertThat(add.getInt("code")).isEqualTo(200);
        JSONArray list = data.call(get("/door/lock/key/list").param("lockId", r.lock), r.aToken).getJSONArray("data");
        assertThat(list.stream().map(o -> ((JSONObject) o).getStr("visitPhone"))).containsExactlyInAnyOrder(r.a, r.h, r.b, visitor);
        // The first entry of the list is expected to have userType 2.
        assertThat(list.getJSONObject(0).getInt("userType")).isEqualTo(2);

        data.call(post("/door/lock/key/del"), r.aToken, JSONUtil.createObj().set("id", keyId(r.lock, visitor)));
        // phone is the current admin's phone and keyId the key to receive admin rights. Afterwards
        // a and b have swapped types and h is untouched.
        data.call(post("/door/lock/key/admin/transfer"), r.aToken,
                JSONUtil.createObj().set("lockId", r.lock).set("phone", r.a).set("keyId", keyId(r.lock, r.b)));
        assertThat(keys(r.lock)).containsOnly(entry(r.a, 1), entry(r.b, 2), entry(r.h, 2));
    }

    @Test
    @DisplayName("J85 rules: no second member key for a phone, admin keys stay, used-up and expired keys drop out, only the admin deletes keys or hands over")
    void keyRules() throws Exception {
        Room r = lockedRoom();
        // b already has a type-1 key on this lock, so a second member key for that phone is
        // refused.
        JSONObject twice = data.call(post("/door/lock/key/add"), r.aToken, JSONUtil.createObj().set("lockId", r.lock)
                .set("keyType", "ecard").set("keyData", "kd").set("userType", 1).set("visitPhone", r.b));
        assertThat(twice.getStr("msg")).isEqualTo("无法添加重复手机号码的普通成员或电子钥匙！");
        int admin = keyId(r.lock, r.a);
        assertThat(data.call(post("/door/lock/key/del"), r.aToken, JSONUtil.createObj().set("id", admin)).getStr("msg")).isEqualTo("房间管理员不可删除");

        // A visitor key with 1 use and one successful open record (type 1, result 1) against it:
        // its uses are spent. The record stores door_lock_id as a number and key_id as a string.
        int usedUp = data.insert("dm_door_lock_key", "lock_id", r.lock, "key_type", "ecard", "user_type", 0, "times", 1, "visit_phone", DoorLockTestData.phone());
        data.insert("dm_door_lock_operate_record", "door_lock_id", Long.valueOf(r.lock), "key_id", String.valueOf(usedUp), "type", 1, "result", 1);
        // b has a type-1 key and may not delete keys.
        assertThat(data.call(post("/door/lock/key/del"), r.bToken, JSONUtil.createObj().set("id", usedUp)).getStr("msg")).isEqualTo("您不是门锁管理员，无法删除");
        // A visitor key with uses left but an end time in the past.
        data.insert("dm_door_lock_key", "lock_id", r.lock, "key_type", "ecard", "user_type", 0, "times", 5,
                "visit_phone", DoorLockTestData.phone(), "key_end_time", "2020-01-01 00:00:00");
        // The filter includes visitor type 0, so the two visitor keys are missing only because one
        // is used up and the other has expired.
        JSONArray list = data.call(get("/door/lock/key/list").param("lockId", r.lock).param("userType", "0,1,2"), r.aToken).getJSONArray("data");
        assertThat(list.stream().map(o -> ((JSONObject) o).getStr("visitPhone"))).containsExactlyInAnyOrder(r.a, r.h, r.b);

        // b tries to hand a's admin key on; b is not the admin and is refused.
        JSONObject notAdmin = data.call(post("/door/lock/key/admin/transfer"), r.bToken,
                JSONUtil.createObj().set("lockId", r.lock).set("phone", r.b).set("keyId", admin));
        assertThat(notAdmin.getStr("msg")).isEqualTo("您非管理员，无法进行转让！");
    }

    /** A lock whose admin key a has handed to b. */
    Room handedOver() throws Exception {
        // After this b holds the admin key and a a plain member key, so tests on top of it act
        // with b's token and use a's token for refusals.
        Room r = lockedRoom();
        data.call(post("/door/lock/key/admin/transfer"), r.aToken,
                JSONUtil.createObj().set("lockId", r.lock).set("phone", r.a).set("keyId", keyId(r.lock, r.b)));
        return r;
    }

    @Test
    @DisplayName("J86 the lock's admin: open schedule, settings, password (on the platform), my locks, detail, delete")
    void ownerOperations() throws Exception {
        Room r = handedOver();
        data.call(post("/door/lock/wechat/business/opendate/add"), r.bToken, JSONUtil.createObj().set("lockId", r.lock)
                .set("openWeekDay", "1,2,3").set("openStartTime", "08:00").set("openEndTime", "12:00"));
        // The add response carries no id, so the schedule is found in the table by lock and week
        // days.
        int openDate = jdbc.queryForObject("SELECT id FROM dm_door_lock_open_date WHERE lock_id = ? AND open_week_day = '1,2,3'", Integer.class, r.lock);
        data.call(get("/door/lock/wechat/business/opendate/del").param("id", String.valueOf(openDate)), r.bToken);
        // Deleting a schedule is soft as well.
        assertThat(jdbc.queryForObject("SELECT is_deleted FROM dm_door_lock_open_date WHERE id = ?", Integer.class, openDate)).isEqualTo(1);

        data.call(post("/door/lock/wechat/business/door/lock/edit"), r.bToken,
                JSONUtil.createObj().set("id", r.lock).set("isOpen", 1).set("openInfo", "白天常开"));
        // The new password must reach both the lock row and the platform lock.
        data.call(post("/door/lock/wechat/business/changePwd"), r.bToken, JSONUtil.createObj().set("lockId", r.lock).set("passwd", "246810"));
        Map<String, Object> lock = lockRow(r.lock);
        assertThat(lock).containsEntry("is_open", 1).containsEntry("open_info", "白天常开").containsEntry("voice_type", 5)
                .containsEntry("device_password", "246810");
        assertThat(DoorLockTestData.platformLock(doorLockConfig, (String) lock.get("device_lock_id")).getStr("adminPwd")).isEqualTo("246810");

        // b's locks hold only this lock, with b's new admin type.
        JSONArray mine = data.call(get("/door/lock/wechat/business/user/locks"), r.bToken).getJSONArray("data");
        assertThat(mine).hasSize(1);
        assertThat((Map<String, Object>) mine.getJSONObject(0)).containsEntry("id", r.lock).containsEntry("userType", 2).containsEntry("roomAdmin", true);
        JSONObject detail = data.call(get("/door/lock/wechat/business/detail").param("id", r.lock), r.bToken).getJSONObject("data");
        // detail returns the key data stored on the lock row.
        assertThat(detail.getStr("keyData")).isEqualTo(lock.get("key_data"));
        assertThat(detail.getStr("roomNo")).isEqualTo("R" + r.a.substring(6));

        // The admin's delete soft-deletes the lock and all its keys.
        data.call(post("/app/door/info/del"), r.bToken, JSONUtil.createObj().set("id", r.lock));
        assertGone(r.lock);
    }

    @Test
    @DisplayName("J86 rules: only the admin changes the password or deletes the lock or a schedule; the platform refuses a bad password; unknown locks")
    void ownerRules() throws Exception {
        Room r = handedOver();
        // After the handover a is no longer admin and cannot change the password.
        JSONObject pwd = data.call(post("/door/lock/wechat/business/changePwd"), r.aToken, JSONUtil.createObj().set("lockId", r.lock).set("passwd", "1357"));
        assertThat(pwd.getStr("msg")).isEqualTo("您不是门锁管理员，无法修改密码");
        // The platform rejects "ab". Its message comes back with the "门锁平台：" prefix and the stored
        // password stays at its earlier value.
        JSONObject bad = data.call(post("/door/lock/wechat/business/changePwd"), r.bToken, JSONUtil.createObj().set("lockId", r.lock).set("passwd", "ab"));
        assertThat(bad.getStr("msg")).isEqualTo("门锁平台：password must be 4 to 9 digits");
        assertThat(lockRow(r.lock)).containsEntry("device_password", "000000");
        JSONObject del = data.call(post("/app/door/info/del"), r.aToken, JSONUtil.createObj().set("id", r.lock));
        assertThat(del.getStr("msg")).isEqualTo("您不是门锁管理员，无法删除");
        // A schedule with only a week day is accepted. It exists so that a's refused delete can be
        // checked against a real id.
        data.call(post("/door/lock/wechat/business/opendate/add"), r.bToken, JSONUtil.createObj().set("lockId", r.lock).set("openWeekDay", "6"));
        int openDate = jdbc.queryForObject("SELECT id FROM dm_door_lock_open_date WHERE lock_id = ? AND open_week_day = '6'", Integer.class, r.lock);
        assertThat(data.call(get("/door/lock/wechat/business/opendate/del").param("id", String.valueOf(openDate)), r.aToken).getStr("msg"))
                .isEqualTo("您不是门锁管理员，无法删除");

        // A lock id with no lock gives the not-found message.
        JSONObject noLock = data.call(post("/door/lock/wechat/business/opendate/add"), r.bToken,
                JSONUtil.createObj().set("lockId", "404").set("openWeekDay", "1"));
        assertThat(noLock.getStr("msg")).isEqualTo("锁不存在或已删除");
        // A lock in another room where b has no key is reported as missing rather than forbidden.
        Room other = lockedRoom();
        assertThat(data.call(get("/door/lock/wechat/business/detail").param("id", other.lock), r.bToken).getStr("msg")).isEqualTo("锁不存在或已删除");
    }

    @Test
    @DisplayName("J87 gateway lock list by user: a resident's lock, a housemaster's building locks, without key data")
    void locksByUser() throws Exception {
        Room r = lockedRoom();
        // A second room in the same building gets its own lock, set up with a's token.
        int second = data.insert("dm_mode_dorm_lou_floor_room", "floor_id", r.ids[3], "lou_id", r.ids[2], "room_no", "S" + r.a.substring(6), "sort", 2);
        String secondLock = data.initLock(r.aToken, second, r.a, null);
        // The housemaster is looked up as a student row with h's phone. Its id is the userId the
        // gateway call takes, and the call goes without a token (null).
        int housemaster = data.insert("dm_mode_student", "name", "宿管丙", "phone", r.h);

        JSONArray resident = data.call(get("/door/lock/wechat/business/locks/by-user").param("userId", String.valueOf(r.bId)), null).getJSONArray("data");
        assertThat(resident).hasSize(1);
        // For a plain resident the gateway returns only b's own lock, with keyData and lockData
        // blanked to "".
        assertThat((Map<String, Object>) resident.getJSONObject(0)).containsEntry("id", r.lock).containsEntry("userType", 1)
                .containsEntry("roomAdmin", false).containsEntry("keyData", "").containsEntry("lockData", "");
        JSONArray building = data.call(get("/door/lock/wechat/business/locks/by-user").param("userId", String.valueOf(housemaster)), null).getJSONArray("data");
        // The housemaster sees every lock in the building, in the order they were set up.
        assertThat(building.stream().map(o -> ((JSONObject) o).getStr("id"))).containsExactly(r.lock, secondLock);
        assertThat((Map<String, Object>) building.getJSONObject(1)).containsEntry("roomAdmin", true).containsEntry("userType", 2).containsEntry("keyData", "");
        // An unknown user id answers code 102.
        assertThat(data.call(get("/door/lock/wechat/business/locks/by-user").param("userId", "987654321"), null).getInt("code")).isEqualTo(102);
    }

    @Test
    @DisplayName("J88 managers' lock pages: page by room, save, members, member delete, detail, delete")
    void managerLocks() throws Exception {
        String admin = SignIn.admin(mvc);
        Room r = lockedRoom();
        // A visitor key with times -1. The member list below contains only a, b and h, so it does
        // not include it.
        data.insert("dm_door_lock_key", "lock_id", r.lock, "key_type", "ecard", "user_type", 0, "times", -1, "visit_phone", DoorLockTestData.phone());
        JSONArray page = data.call(get("/manager/door/lock/info/page").param("roomId", String.valueOf(r.room)), admin).getJSONArray("data");
        assertThat(page).hasSize(1);
        assertThat((Map<String, Object>) page.getJSONObject(0)).containsEntry("id", r.lock).containsEntry("louDongName", "锁楼R" + r.a.substring(6));

        // With an id, save updates that lock's title. Without one it creates a new lock for the
        // same room, counted below by its unique title.
        data.call(post("/manager/door/lock/info/save"), admin, JSONUtil.createObj().set("id", r.lock).set("deviceTitle", "东门").set("roomId", r.room));
        data.call(post("/manager/door/lock/info/save"), admin, JSONUtil.createObj().set("deviceTitle", "西门" + r.room).set("roomId", r.room));
        assertThat(lockRow(r.lock)).containsEntry("device_title", "东门");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM dm_door_lock_info WHERE device_title = ?", Integer.class, "西门" + r.room)).isEqualTo(1);

        JSONArray members = data.call(get("/manager/door/lock/info/member/list").param("id", r.lock), admin).getJSONArray("data");
        assertThat(members.stream().map(o -> ((JSONObject) o).getStr("visitPhone"))).containsExactlyInAnyOrder(r.a, r.b, r.h);
        // The manager can delete b's member key directly by key id.
        data.call(post("/manager/door/lock/info/member/del"), admin, JSONUtil.createObj().set("id", keyId(r.lock, r.b)));
        assertThat(keys(r.lock)).doesNotContainKey(r.b);
        assertThat(data.call(get("/manager/door/lock/info/detail").param("id", r.lock), admin).getJSONObject("data").getStr("deviceTitle")).isEqualTo("东门");
        // An unknown key id gives the not-found message.
        assertThat(data.call(post("/manager/door/lock/info/member/del"), admin, JSONUtil.createObj().set("id", "987654321")).getStr("msg")).isEqualTo("房间成员不存在");

        data.call(post("/manager/door/lock/info/del"), admin, JSONUtil.createObj().set("id", r.lock));
        assertGone(r.lock);
    }

    @Test
    @DisplayName("J89 lock operation records: save (the student's own details), page by lock with their times, newest first, detail, delete")
    void operationRecords() throws Exception {
        Room r = lockedRoom();
        // An open record against b's key, saved first with b's token.
        JSONObject open = JSONUtil.createObj().set("doorLockId", r.lock).set("type", 1).set("result", 1).set("keyId", String.valueOf(keyId(r.lock, r.b)));
        data.call(post("/manager/door/lock/operator/save"), r.bToken, open);
        Thread.sleep(1100); // the times are kept to the second
        // set changes the same JSONObject, so the third save, made with a's token, still carries
        // failReason "蓝牙未连接" but result 1.
        data.call(post("/manager/door/lock/operator/save"), r.bToken, open.set("result", 0).set("failReason", "蓝牙未连接"));
        data.call(post("/manager/door/lock/operator/save"), r.aToken, open.set("result", 1));

        JSONArray page = data.call(get("/manager/door/lock/operator/page").param("doorLockId", r.lock), r.bToken).getJSONArray("data");
        // Three records were saved, but the page read with b's token holds two entries, both b's;
        // the failed one comes first as the newer.
        assertThat(page).hasSize(2);
        assertThat(page.stream().map(o -> ((JSONObject) o).getStr("failReason"))).containsExactly("蓝牙未连接", null);
        assertThat(page.stream().map(o -> ((JSONObject) o).getStr("createTime"))).doesNotContainNull();
        JSONObject first = page.getJSONObject(0);
        // Student name and phone are filled in from b's resident data, and the lock name is "门"
        // plus the room id.
        assertThat((Map<String, Object>) first).containsEntry("studentName", "室友乙").containsEntry("phone", r.b).containsEntry("doorLockName", "门" + r.room);

        JSONObject detail = data.call(get("/manager/door/lock/operator/detail").param("id", first.getStr("id")), r.bToken).getJSONObject("data");
        // The record keeps b's resident id as the user.
        assertThat(detail.getStr("userId")).isEqualTo(String.valueOf(r.bId));
        // Delete takes an array of objects, each with an id, so several records can go in one
        // call.
        data.call(post("/manager/door/lock/operator/del"), r.bToken, JSONUtil.createArray().set(JSONUtil.createObj().set("id", first.getStr("id"))));
        // Only the earlier successful record of b's is left on the page.
        assertThat(data.call(get("/manager/door/lock/operator/page").param("doorLockId", r.lock), r.bToken).getJSONArray("data")).hasSize(1);
    }
}
