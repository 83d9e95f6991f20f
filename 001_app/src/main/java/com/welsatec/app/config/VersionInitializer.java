/*
 * Runs once when the servlet context starts and keeps a stored version number in step with the
 * application version. It reads the system_version_code config entry and, when that entry has no
 * id, calls a mapper with the key and reads it again. It runs the bundled version_1.sql script
 * when the stored version is below 1. It then writes the configured application version back
 * whenever that version differs from the stored one.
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

/**
 * 版本控制器
 */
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

    /**
     * Configure the given {@link ServletContext} with any servlets, filters, listeners
     * context-params and attributes necessary for initialization.
     *
     * @param servletContext the {@code ServletContext} to initialize
     */
    @Override
    public void onStartup(ServletContext servletContext) {
        // The default "0" is passed as the value. A returned config with no id is treated as a row
        // that does not exist yet.
        BaseSystemConfig versionCode = systemConfigService.getConfigOne("system_version_code", "0");
        if (versionCode.getId() == null) {
            logLoginMapper.setVal("system_version_code");
            versionCode = systemConfigService.getConfigOne("system_version_code", "0");
        }

        // A stored "0" gives 0, which is below 1, so a fresh database runs version_1.sql before
        // its version is recorded.
        int oldVersion = NumberUtil.parseInt(versionCode.getConfigVal());
        if (oldVersion < 1) {
            // 1 为初始化版本
            this.runClassPathSql("/sql/version_1.sql");
        }
        // The versions are compared as strings. An app version "1" against a stored 0 compares "1"
        // with "0", so the row is updated to "1"; on the next start both are "1" and nothing is
        // written.
        if (!this.appConfig.getVersion().equals(String.valueOf(oldVersion))) {
            // Key, type, create time and remark are filled only for an entry that still has no id,
            // so saveOrUpdate inserts it; an existing row keeps its own values.
            if (versionCode.getId() == null) {
                versionCode.setConfigKey("system_version_code");
                versionCode.setCreateTime(DateUtil.date());
                versionCode.setConfigType(0);
                versionCode.setRemark("系统当前版本号");
            }
            versionCode.setConfigVal(this.appConfig.getVersion());
            versionCode.setUpdateTime(DateUtil.date());
            systemConfigService.saveOrUpdate(versionCode);
        }
    }

    /**
     * resources 目录下的文件 一般都是 classpath 下，可以读取文件，但是文件系统无法读取的。
     * 于是需要拷贝创建临时文件
     *
     * @param classPathSql sql类文件
     */
    private void runClassPathSql(String classPathSql) {
        try {
            ClassPathResource cpr = new ClassPathResource(classPathSql);
            InputStream inputStream = cpr.getInputStream();
            // The resource is copied to a temporary file and read back as UTF-8 text, so the
            // script must be UTF-8 encoded.
            File file = File.createTempFile("tempsql", ".sql");
            FileUtil.writeFromStream(inputStream, file);
            String fileText = FileUtil.readUtf8String(file.getPath());
            // Statements are split on every semicolon, so a semicolon inside a quoted value also
            // splits. The semicolon is added back before each piece runs.
            List<String> split = StrUtil.split(fileText, ";");
            for (String it : split) {
                if (StrUtil.isBlank(it)) {
                    continue;
                }
                // Each statement runs on its own and a failure is only logged, so the statements
                // after it still run.
                try {
                    ((DmModeStudentMapper) dmModeStudentService.getBaseMapper()).runSqlStr(it + ";");
                } catch (Exception e) {
                    LogFactory.get().info(JSONUtil.toJsonStr(e));
                }
            }
        } catch (Exception e) {
            // A failure to open, copy or read the script is rethrown unchecked and propagates out
            // of onStartup.
            throw new IllegalStateException("执行 " + classPathSql + " 失败", e);
        }
    }
}
