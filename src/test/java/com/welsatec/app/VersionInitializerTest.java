package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.kepai.base.pojos.dao.BaseSystemConfig;
import com.kepai.base.service.SystemConfigService;
import com.welsatec.app.config.AppConfig;
import com.welsatec.app.config.VersionInitializer;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class VersionInitializerTest {

    @Autowired
    VersionInitializer versionInitializer;

    @Autowired
    SystemConfigService systemConfigService;

    @Autowired
    AppConfig appConfig;

    @Test
    @DisplayName("J95 version step: a first start stores the program's version, a second leaves it and adds no rows")
    void versionStoredOnceAndKept() {
        systemConfigService.remove(new QueryWrapper<BaseSystemConfig>()
                .in("config_key", "system_version_code", "manager_student_grade"));

        versionInitializer.onStartup(null);
        BaseSystemConfig first = systemConfigService.getConfigOne("system_version_code", "0");
        assertThat(first.getId()).isNotNull();
        assertThat(first.getConfigVal()).isEqualTo(appConfig.getVersion());
        assertThat(rows("manager_student_grade")).isEqualTo(1);

        versionInitializer.onStartup(null);
        BaseSystemConfig second = systemConfigService.getConfigOne("system_version_code", "0");
        assertThat(second).isEqualTo(first);
        assertThat(rows("system_version_code")).isEqualTo(1);
        assertThat(rows("manager_student_grade")).isEqualTo(1);
    }

    private long rows(String key) {
        return systemConfigService.count(new QueryWrapper<BaseSystemConfig>().eq("config_key", key));
    }
}
