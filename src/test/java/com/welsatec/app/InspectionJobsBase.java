package com.welsatec.app;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/** The started program, its database and the admin's token for the inspection, equipment and document job tests. */
@SpringBootTest
@AutoConfigureMockMvc
abstract class InspectionJobsBase {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;

    InspectionRows rows;
    String token;

    @BeforeEach
    void signIn() throws Exception {
        // A subclass that builds rows in its own @BeforeAll keeps that instance. Otherwise each
        // test instance creates one.
        if (rows == null) {
            rows = new InspectionRows(mvc, jdbc);
        }
        // A fresh admin token is taken before every test.
        token = SignIn.admin(mvc);
    }
}
