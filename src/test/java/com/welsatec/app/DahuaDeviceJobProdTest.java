/*
 * Runs the hourly device job's user sync under the prod profile and checks that it copies live
 * students (type 2) and housemasters (type 1) that dm_mode_user lacks, once. Rows come from
 * AccessRows with a unique suffix, so the final query sees only this test's people.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.welsatec.app.jobs.DahuaDeviceJob;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * J94 under the prod profile (outside it the job does nothing: AccessControlJobsTest).
 */
@SpringBootTest
@ActiveProfiles("prod")
class DahuaDeviceJobProdTest {

    @Autowired
    DahuaDeviceJob dahuaDeviceJob;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    ApplicationContext context;

    @Test
    @DisplayName("J94 under prod the hourly job adds the live students (type 2) and housemasters (type 1) the person table lacks, once")
    void addsMissingPeople() {
        AccessRows rows = new AccessRows(jdbc);
        String u = AccessRows.uid();
        // a is new; b already has a user row under an old name, and c is deleted, so only a and
        // the housemaster should be added and b's old name must remain.
        rows.student("a" + u, "甲" + u, null);
        rows.student("b" + u, "乙" + u, null);
        rows.insert("dm_mode_user", "no", "b" + u, "name", "旧" + u, "type", 2);
        int gone = rows.student("c" + u, "丙" + u, null);
        jdbc.update("UPDATE dm_mode_student SET is_deleted = 1 WHERE id = ?", gone);
        rows.housemaster("h" + u, "宿" + u);

        // The job reads the profile through SpringUtil, which holds the context started last.
        new SpringUtil().setApplicationContext(context);
        // Two runs check that nothing is added twice; a second copy would fail
        // containsExactlyInAnyOrder.
        dahuaDeviceJob.vUser2Table();
        dahuaDeviceJob.vUser2Table();
        assertThat(jdbc.queryForList("SELECT CONCAT(no, '/', name, '/', type) FROM dm_mode_user WHERE no LIKE ?", String.class, "%" + u))
                .containsExactlyInAnyOrder("a" + u + "/甲" + u + "/2", "b" + u + "/旧" + u + "/2", "h" + u + "/宿" + u + "/1");
    }
}
