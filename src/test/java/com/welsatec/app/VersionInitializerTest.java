/*
 * Integration tests that start the full Spring context and call VersionInitializer.onStartup
 * directly, with a null argument, against the real database. forgetVersion deletes the stored
 * config rows first, so each test begins as a first start. The first test reads the stored version
 * back through SystemConfigService and counts rows per key. The second builds linked building,
 * door, bed, student and record rows, then waits for the background updates.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.kepai.base.pojos.dao.BaseSystemConfig;
import com.kepai.base.service.SystemConfigService;
import com.welsatec.app.config.AppConfig;
import com.welsatec.app.config.VersionInitializer;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class VersionInitializerTest {

    @Autowired
    VersionInitializer versionInitializer;

    @Autowired
    SystemConfigService systemConfigService;

    @Autowired
    AppConfig appConfig;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Both keys are removed together so onStartup sees no stored version. Without this, a row left
     * by an earlier run would make the first call behave as a later start, and the first
     * assertions would not hold.
     */
    private void forgetVersion() {
        systemConfigService.remove(new QueryWrapper<BaseSystemConfig>()
                .in("config_key", "system_version_code", "manager_student_grade"));
    }

    @Test
    @DisplayName("J95 version step: a first start stores the program's version, a second leaves it and adds no rows")
    void versionStoredOnceAndKept() {
        forgetVersion();

        versionInitializer.onStartup(null);
        BaseSystemConfig first = systemConfigService.getConfigOne("system_version_code", "0");
        assertThat(first.getId()).isNotNull();
        assertThat(first.getConfigVal()).isEqualTo(appConfig.getVersion());
        assertThat(rows("manager_student_grade")).isEqualTo(1);

        versionInitializer.onStartup(null);
        BaseSystemConfig second = systemConfigService.getConfigOne("system_version_code", "0");
        // Compares with the row read after the first call, so the second call must not rewrite or
        // replace it. The counts below show that neither key gained a duplicate row.
        assertThat(second).isEqualTo(first);
        assertThat(rows("system_version_code")).isEqualTo(1);
        assertThat(rows("manager_student_grade")).isEqualTo(1);
    }

    @Test
    @DisplayName("J95 first start: in the background, old records get their person and building, rooms their residents' type")
    void firstStartSteps() throws InterruptedException {
        AccessRows rows = new AccessRows(jdbc);
        String u = AccessRows.uid();
        int lou = rows.lou(null, "楼" + u, 1);
        int device = rows.device(lou, "门" + u, "127.0.0.1", "int");
        int bed = rows.bed(lou, "1");
        int student = rows.student(u, "学" + u, bed);
        // Type 3 is set here so that the last assertion can find the same value in the room's
        // user_type.
        jdbc.update("UPDATE dm_mode_student SET type = 3 WHERE id = ?", student);
        int record = rows.record(device, u, "int", DateUtil.formatDate(DateUtil.yesterday()) + " 08:00:00");
        // The assertions below expect these same building values on the record after startup,
        // alongside the person fields.
        jdbc.update("UPDATE as_record SET lou_id = ?, lou_name = ? WHERE id = ?", lou, "楼" + u, record);
        // The id from rows.bed is a dm_mode_dorm id, and its room_id is the room whose user_type
        // is checked last.
        int room = jdbc.queryForObject("SELECT room_id FROM dm_mode_dorm WHERE id = ?", Integer.class, bed);

        forgetVersion();
        versionInitializer.onStartup(null);
        // The updates run in the background, so the test waits through rows.await instead of
        // reading once. Values come back as text, so the building id is compared as a string, for
        // example 42 as "42". The college and class are expected to carry the same uid suffix as
        // the student's name.
        assertThat(rows.await("as_record", record, "user_name")).containsEntry("user_name", "学" + u)
                .containsEntry("college_name", "学院" + u).containsEntry("class_name", "班" + u)
                .containsEntry("lou_id", lou + "").containsEntry("lou_name", "楼" + u);
        assertThat(rows.await("dm_mode_dorm_lou_floor_room", room, "user_type")).containsEntry("user_type", "3");
    }

    /**
     * Counts config rows with exactly this key, which shows whether a start inserted a duplicate.
     */
    private long rows(String key) {
        return systemConfigService.count(new QueryWrapper<BaseSystemConfig>().eq("config_key", key));
    }
}
