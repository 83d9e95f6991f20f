/*
 * At servlet startup, reads the schema version stored in system config, stores the running
 * application version in its place, and then brings the database up to date. It does this by
 * running every upgrade step whose threshold is above the stored version, in ascending order. Most
 * steps run SQL scripts from the classpath. One inserts a config row, and two start service work
 * on background threads. The steps compare against the version read before the update, so a fresh
 * install whose stored value is "0" runs all of them.
 */
package com.welsatec.app.config;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.LogFactory;

import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.LogLoginMapper;
import com.welsatec.app.service.AsDeviceService;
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

    @Autowired
    AsDeviceService asDeviceService;

    @Override
    public void onStartup(ServletContext servletContext) {
        // The lookup is given "0" as the default value. A null id on the result is how the code
        // tells that no row was stored.
        BaseSystemConfig versionCode = systemConfigService.getConfigOne("system_version_code", "0");
        if (versionCode.getId() == null) {
            // With no stored row, logLoginMapper.setVal is called with the key and the lookup is
            // repeated. If the id is still null, the block below fills in the key, creation time,
            // type and remark before saving.
            logLoginMapper.setVal("system_version_code");
            versionCode = systemConfigService.getConfigOne("system_version_code", "0");
        }
        // oldVersion keeps the pre-upgrade value. For example, with 50 stored and an app version
        // of 56, the blocks from "< 51" through "< 56" run, which executes version_51.sql through
        // version_56.sql.
        int oldVersion = NumberUtil.parseInt(versionCode.getConfigVal());
        // The versions are compared as strings. The new version is saved before any step runs, so
        // the next startup compares against it whatever the steps did.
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

        // 判断需要执行的SQL
        if (oldVersion < 15) {
            runClassPathSql("/sql/version_15.sql");
        }
        if (oldVersion < 16) {
            runClassPathSql("/sql/version_16.sql");
        }
        if (oldVersion < 17) {
            runClassPathSql("/sql/version_17.sql");
        }
        if (oldVersion < 18) {
            runClassPathSql("/sql/version_18.sql");
        }
        // This step inserts a config row through the service instead of running a script.
        if (oldVersion < 19) {
            BaseSystemConfig baseSystemConfig = new BaseSystemConfig();
            baseSystemConfig.setUpdateTime(DateUtil.date());
            baseSystemConfig.setCreateTime(DateUtil.date());
            baseSystemConfig.setIsDeleted(0);
            baseSystemConfig.setConfigType(0);
            baseSystemConfig.setConfigKey("manager_student_grade");
            baseSystemConfig.setConfigVal("2023");
            baseSystemConfig.setRemark("学生毕业年限限制");
            systemConfigService.save(baseSystemConfig);
        }
        if (oldVersion < 20) {
            // The sync runs on a background thread, so startup does not wait for it to finish.
            ThreadUtil.execute(() -> {
                asDeviceService.dataSynchronization();
            });
        }
        if (oldVersion < 21) {
            runClassPathSql("/sql/version_21.sql");
            // The script runs first on the startup thread. roomType is then started in the
            // background.
            ThreadUtil.execute(() -> {
                dmModeStudentService.roomType();
            });
        }
        if (oldVersion < 22) {
            runClassPathSql("/sql/version_22.sql");
        }
        if (oldVersion < 24) {
            runClassPathSql("/sql/version_24.sql");
        }
        if (oldVersion < 25) {
            runClassPathSql("/sql/version_25.sql");
        }
        if (oldVersion < 26) {
            runClassPathSql("/sql/version_26.sql");
        }
        if (oldVersion < 26) {
            runClassPathSql("/sql/version_26.sql");
        }
        if (oldVersion < 27) {
            runClassPathSql("/sql/version_27.sql");
        }
        if (oldVersion < 28) {
            runClassPathSql("/sql/version_28.sql");
        }
        if (oldVersion < 29) {
            runClassPathSql("/sql/version_29.sql");
        }

        if (oldVersion < 33) {
            runClassPathSql("/sql/version_33.sql");
        }
        if (oldVersion < 34) {
            runClassPathSql("/sql/version_34.sql");
        }
        if (oldVersion < 36) {
            runClassPathSql("/sql/version_36.sql");
        }
        if (oldVersion < 37) {
            runClassPathSql("/sql/version_37.sql");
        }
        // The threshold 38 step runs the file named v1.9.sql, not a version_38 file.
        if (oldVersion < 38) {
            runClassPathSql("/sql/v1.9.sql");
        }
        // This step runs version_38.sql before version_39.sql.
        if (oldVersion < 39) {
            runClassPathSql("/sql/version_38.sql");
            runClassPathSql("/sql/version_39.sql");
        }
        if (oldVersion < 40) {
            runClassPathSql("/sql/version_40.sql");
        }
        if (oldVersion < 41) {
            runClassPathSql("/sql/version_41.sql");
        }
        if(oldVersion < 43){
            runClassPathSql("/sql/version_43.sql");
        }
        if(oldVersion < 44){
            runClassPathSql("/sql/version_44.sql");
        }
        if(oldVersion < 45){
            runClassPathSql("/sql/version_45.sql");
        }
        if(oldVersion < 46){
            runClassPathSql("/sql/version_46.sql");
        }
        if(oldVersion < 47){
            runClassPathSql("/sql/version_47.sql");
        }
        if(oldVersion < 48){
            runClassPathSql("/sql/version_48.sql");
        }
        if(oldVersion < 49){
            runClassPathSql("/sql/version_49.sql");
        }
        if(oldVersion < 50){
            runClassPathSql("/sql/version_50.sql");
        }
        if(oldVersion < 51){
            runClassPathSql("/sql/version_51.sql");
        }
        if(oldVersion < 52){
            runClassPathSql("/sql/version_52.sql");
        }
        if(oldVersion < 53){
            runClassPathSql("/sql/version_53.sql");
        }
        if(oldVersion < 54){
            runClassPathSql("/sql/version_54.sql");
        }
        if(oldVersion < 55){
            runClassPathSql("/sql/version_55.sql");
        }
        if(oldVersion < 56){
            // Marks in the log that the threshold 56 step was reached.
            LogFactory.get().info("version 56!!!!!");
            runClassPathSql("/sql/version_56.sql");
        }
    }

    /**
     * Copies the classpath resource to a temp file, reads it as UTF-8 and splits it on ";". It
     * then runs each non-blank piece, with ";" put back, through the student service's mapper. For
     * example "A;B;\n" gives "A", "B" and "\n". The last piece is blank and skipped, so "A;" and
     * "B;" are run.
     */
    private void runClassPathSql(String classPathSql) {
        try {
            ClassPathResource cpr = new ClassPathResource(classPathSql);
            InputStream inputStream = cpr.getInputStream();
            File tempFile = File.createTempFile("tempsql", ".sql");
            FileUtil.writeFromStream(inputStream, tempFile);
            List<String> split = StrUtil.split(FileUtil.readUtf8String(tempFile.getPath()), ";");
            for (String s : split) {
                if (StrUtil.isBlank(s)) {
                    continue;
                }
                // If one statement fails, the exception is logged as JSON at info level and the
                // remaining statements still run.
                try {
                    dmModeStudentService.getBaseMapper().runSqlStr(s + ";");
                } catch (Exception e) {
                    LogFactory.get().info(JSONUtil.toJsonStr(e));
                }
            }
        } catch (Exception e) {
        }
    }
}
