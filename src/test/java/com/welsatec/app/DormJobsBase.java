/*
 * Base for the dorm job tests: starts the application with MockMvc and a JdbcTemplate. Before each
 * test it builds a new campus tagged by DormFixture, so each test works with its own tagged rows.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/** The started program, and a fresh small campus (DormFixture) for each test. */
@SpringBootTest
@AutoConfigureMockMvc
abstract class DormJobsBase {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    DormFixture f;

    @BeforeEach
    void campus() throws Exception {
        f = DormFixture.build(mvc, jdbc);
    }

    /**
     * Reads a single value as an Integer. The int return unboxes it, so a query that yields NULL,
     * such as MAX(id) with no match, fails here.
     */
    int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /** The answer's fields, as text, equal the given name/value pairs. */
    static void figures(JSONObject answer, Object... pairs) {
        // Both maps keep the pairs' order and compare values as text, so 2 and "2" match. A field
        // missing from the answer gives null and fails the comparison.
        Map<String, String> expected = new LinkedHashMap<>();
        Map<String, String> actual = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            expected.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            actual.put((String) pairs[i], answer.getStr((String) pairs[i]));
        }
        assertThat(actual).isEqualTo(expected);
    }
}
