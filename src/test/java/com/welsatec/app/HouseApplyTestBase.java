/*
 * Gives each housing-application test a fresh HouseApplyRows, and so a new random tag, plus an
 * admin token before every test, over the MockMvc and JdbcTemplate of the started Spring context.
 */
package com.welsatec.app;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The started program, its database and the manager's token, for the housing-application tests.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class HouseApplyTestBase {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;

    HouseApplyRows rows;
    String admin;

    @BeforeEach
    void signInAdmin() throws Exception {
        rows = new HouseApplyRows(jdbc, mvc);
        admin = SignIn.admin(mvc);
    }
}
