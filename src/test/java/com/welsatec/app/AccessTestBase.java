package com.welsatec.app;

import static com.welsatec.app.AccessRows.call;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * What the access-control and campus-card tests share: the program, its database, a unique suffix and the admin's token.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class AccessTestBase {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    AccessRows rows;

    /** Unique per test: names and numbers carry it. */
    String u;

    /** The admin's token, from the program's own sign-in. */
    String token;

    @BeforeEach
    void setUp() throws Exception {
        // Built anew before each test, so every test gets its own suffix and a token from a fresh
        // sign-in.
        rows = new AccessRows(jdbc);
        u = AccessRows.uid();
        token = SignIn.admin(mvc);
    }

    /** Posts a JSON body with the admin's token. */
    JSONObject postJson(String path, Object body) throws Exception {
        // The token goes in a header named token. The body is serialized by hutool, so field names
        // stay as given.
        return call(mvc, post(path).header("token", token).contentType(MediaType.APPLICATION_JSON).content(JSONUtil.toJsonStr(body)));
    }
}
