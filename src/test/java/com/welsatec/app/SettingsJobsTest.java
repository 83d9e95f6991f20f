/*
 * Drives the system-parameter and data-dictionary endpoints through MockMvc against the live
 * database. JdbcTemplate seeds rows and looks up ids that the endpoints don't return. Each test
 * instance takes a fresh snowflake tag, so every key, remark and type code it creates is unique,
 * and list queries filtered by that tag see only this test's rows. Parameter calls carry an admin
 * token from SignIn, while the dictionary calls go out with an empty token.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * System parameters (J08) and the data dictionary (J10).
 */
@SpringBootTest
@AutoConfigureMockMvc
class SettingsJobsTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * JUnit makes a new instance for each test method, so each test gets its own tag. Filters such
     * as keyword=tag then match only the rows that test made, and reruns against the same database
     * don't collide.
     */
    private final String tag = IdUtil.getSnowflakeNextIdStr();

    private JSONObject post(String path, String token, Object body) throws Exception {
        return Api.post(mvc, token, path, body);
    }

    private JSONObject get(String path, String... params) throws Exception {
        // Sends an empty token, so the dictionary endpoints are exercised without signing in. The
        // cast passes the name/value pairs on as the varargs array itself rather than as one
        // element.
        return Api.get(mvc, "", path, (Object[]) params);
    }

    @Test
    @DisplayName("J08 system parameters: add, edit, disable and list them; the app reads the check-out texts; the version rules refuse a bad edit")
    void systemParameters() throws Exception {
        String admin = SignIn.admin(mvc);
        String key = "k" + tag;
        // With no id in the body the edit inserts a row. The new id is then read back from the
        // table, keyed by the unique config_key.
        post("/config/edit", admin, JSONUtil.createObj().set("configKey", key).set("configVal", "v1").set("remark", "备注" + tag));
        int id = jdbc.queryForObject("SELECT id FROM base_system_config WHERE config_key = ?", Integer.class, key);
        // The same key with the id set makes this an update, so the listing below must hold one
        // row carrying v2, not two rows.
        post("/config/edit", admin, JSONUtil.createObj().set("id", id).set("configKey", key).set("configVal", "v2").set("remark", "备注" + tag));
        JSONArray listed = Api.get(mvc, admin, "/config/list", "keyword", tag).getJSONArray("data");
        assertThat(listed).hasSize(1);
        assertThat(listed.getJSONObject(0).getStr("configVal")).isEqualTo("v2");

        // status flips the row's deleted flag. The first call moves the row from isDeleted=0 to
        // isDeleted=1, and the second call brings it back.
        post("/config/status", admin, JSONUtil.createObj().set("id", "" + id));
        assertThat(Api.get(mvc, admin, "/config/list", "keyword", tag, "isDeleted", "0").getJSONArray("data")).isEmpty();
        assertThat(Api.get(mvc, admin, "/config/list", "keyword", tag, "isDeleted", "1").getJSONArray("data")).hasSize(1);
        post("/config/status", admin, JSONUtil.createObj().set("id", "" + id));
        assertThat(Api.get(mvc, admin, "/config/list", "keyword", tag, "isDeleted", "0").getJSONArray("data")).hasSize(1);
        // An id with no row gives the failure message in msg instead of an error status.
        assertThat(post("/config/status", admin, JSONUtil.createObj().set("id", "999999")).getStr("msg")).isEqualTo("操作失败");

        // Inserts a version row only when no live one exists, so a database that already holds a
        // version keeps it. Both edits below must be refused: non-numeric text first, then 1,
        // which the test expects to be below the current version.
        jdbc.update("INSERT INTO base_system_config (config_key, config_val) SELECT 'system_version_code', '56' FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM base_system_config WHERE config_key = 'system_version_code' AND is_deleted = 0)");
        int version = jdbc.queryForObject("SELECT id FROM base_system_config WHERE config_key = 'system_version_code' AND is_deleted = 0 LIMIT 1", Integer.class);
        JSONObject edit = JSONUtil.createObj().set("id", version).set("configKey", "system_version_code");
        assertThat(post("/config/edit", admin, edit.clone().set("configVal", "abc")).getStr("msg")).isEqualTo("当前版本号只能为数字");
        assertThat(post("/config/edit", admin, edit.clone().set("configVal", "1")).getStr("msg")).isEqualTo("版本号不能小于当前版本");

        // Deleting first makes the edit below an insert, so the app endpoint reads back exactly
        // these two texts, in order.
        jdbc.update("DELETE FROM base_system_config WHERE config_key = 'system_out_text_configs'");
        post("/config/edit", admin, JSONUtil.createObj().set("configKey", "system_out_text_configs").set("configVal", "[\"毕业\",\"退学\"]"));
        // Read through the app endpoint. The stored JSON array must come back with its elements in
        // the stored order.
        String student = Api.get(mvc, SignIn.admin(mvc), "/app/comm/out-text/list").getJSONArray("data").toString();
        assertThat(JSONUtil.parseArray(student).toList(String.class)).containsExactly("毕业", "退学");
    }

    @Test
    @DisplayName("J10 data dictionary: a page by type, the enabled entries of a type in order, and the list of types")
    void dataDictionary() throws Exception {
        String type = "t" + tag;
        // The three rows are inserted out of sort order, and the third is disabled. The page
        // counts all three, and listByType keeps only the enabled ones ordered by sort_order (a,
        // then b). types gives this type code once even though it has three rows.
        jdbc.update("INSERT INTO base_system_enum (type_code, type_name, enum_code, enum_name, sort_order, is_enabled) VALUES "
                + "(?, '类型', 'b', '乙', 2, 1), (?, '类型', 'a', '甲', 1, 1), (?, '类型', 'c', '丙', 3, 0)", type, type, type);
        assertThat(get("/api/enum/page", "typeCode", type).getInt("count")).isEqualTo(3);
        assertThat(get("/api/enum/page", "typeCode", type, "keyword", "乙").getJSONArray("data")).hasSize(1);
        assertThat(get("/api/enum/listByType", "typeCode", type).getJSONArray("data").toList(JSONObject.class))
                .extracting(o -> o.getStr("enumCode")).containsExactly("a", "b");
        // Filtered to this test's type code, because the types list covers every type in the
        // database.
        assertThat(get("/api/enum/types").getJSONArray("data").toList(JSONObject.class))
                .filteredOn(o -> type.equals(o.getStr("typeCode"))).extracting(o -> o.getStr("typeName")).containsExactly("类型");
    }
}
