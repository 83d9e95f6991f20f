package com.kepai.base.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.kepai.base.mapper.BaseSystemConfigMapper;
import com.kepai.base.pojos.dao.BaseSystemConfig;

import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Service;

/**
 * The settings kept in base_system_config. The first reader at start, so it waits for the schema.
 */
@Service
@DependsOnDatabaseInitialization
public class SystemConfigService extends ServiceImpl<BaseSystemConfigMapper, BaseSystemConfig> {

    /** The stored row of this key, or an unsaved one (no id) that holds the default value. */
    public BaseSystemConfig getConfigOne(String key, String defaultVal) {
        // "limit 1": if a key has several live rows, only one is read, in no set order.
        BaseSystemConfig config = getOne(new QueryWrapper<BaseSystemConfig>()
                .eq("is_deleted", 0).eq("config_key", key).last("limit 1"));
        // The default row is not saved here; its null id is what marks it as a default.
        if (config == null) {
            config = new BaseSystemConfig();
            config.setConfigKey(key);
            config.setConfigVal(defaultVal);
        }
        return config;
    }
}
