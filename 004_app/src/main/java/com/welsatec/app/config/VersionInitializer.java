/*
 * At servlet startup, reads the stored schema version from system config, runs each classpath SQL
 * upgrade script newer than it, then stores the application's configured version. One config
 * record is fetched, fetched again when it has no id, and reused for the final save, so its id
 * decides whether new-record fields are filled in.
 */
package com.welsatec.app.config;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.LogFactory;

import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.LogLoginMapper;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.pojos.dao.BaseSystemConfig;
import com.kepai.base.service.SystemConfigService;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
public class VersionInitializer implements ServletContextInitializer {

    @Autowired
    SystemConfigService systemConfigService;
    @Autowired
    AppConfig appConfig;
    @Autowired
    DmModeStudentService dmModeStudentService;
    @Autowired
    LogLoginMapper logLoginMapper;

    @Override
    public void onStartup(ServletContext servletContext) {

        BaseSystemConfig versionCode = systemConfigService.getConfigOne("system_version_code", "0");
        // No stored version yet: prepare it and read it again
        if (versionCode.getId() == null) {
            logLoginMapper.setVal("system_version_code");
            versionCode = systemConfigService.getConfigOne("system_version_code", "0");
        }
        // The scripts below are cumulative: a stored 0 runs version_1 then version_2, a stored 1
        // runs only version_2, and a stored 2 or more runs neither.
        int oldVersion = NumberUtil.parseInt(versionCode.getConfigVal());

        if (oldVersion < 1) {
            runClassPathSql("/sql/version_1.sql");
        }

        if (oldVersion < 2) {
            runClassPathSql("/sql/version_2.sql");
        }

        // The comparison is textual, so a configured "2" with a stored 2 skips the write, while
        // any other configured value is written as the new stored version, even one with no
        // script.
        if (!appConfig.getVersion().equals(String.valueOf(oldVersion))) {
            if (versionCode.getId() == null) {
                versionCode.setConfigKey("system_version_code");
                versionCode.setCreateTime(DateUtil.date());
                versionCode.setConfigType(0);
                versionCode.setRemark("系统当前版本号");
            }
            versionCode.setConfigVal(appConfig.getVersion());
            versionCode.setUpdateTime(DateUtil.date());

            systemConfigService.saveOrUpdate(versionCode);
        }
    }

    /**
     * Runs the statements of a classpath SQL script one by one; failing statements are logged and skipped.
     */
    private void runClassPathSql(String classPathSql) {
        try {
            ClassPathResource cpr = new ClassPathResource(classPathSql);
            InputStream inputStream = cpr.getInputStream();
            File tempFile = File.createTempFile("tempsql", ".sql");
            FileUtil.writeFromStream(inputStream, tempFile);

            // The script is cut at every semicolon and each piece is sent as its own statement
            // with the semicolon put back; blank pieces, such as the text after the last
            // semicolon, are skipped.
            List<String> split = StrUtil.split(FileUtil.readUtf8String(tempFile.getPath()), ";");
            for (String s : split) {
                if (StrUtil.isBlank(s)) {
                    continue;
                }
                try {
                    ((DmModeStudentMapper) dmModeStudentService.getBaseMapper()).runSqlStr(s + ";");
                } catch (Exception e) {
                    // A failing statement is only logged as JSON, so the remaining statements
                    // still run and startup continues.
                    LogFactory.get().info(JSONUtil.toJsonStr(e));
                }
            }
        } catch (Exception e) {
            // A failure to open or copy the script itself stops startup, and the message names the
            // script path.
            throw new IllegalStateException("Failed to run " + classPathSql, e);
        }
    }
}
