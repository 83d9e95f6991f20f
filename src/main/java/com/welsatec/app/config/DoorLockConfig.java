/*
 * Every platform request goes the same way: form() starts a new map holding the client id, access
 * token and current epoch milliseconds, the method adds its own fields, and call() POSTs the map
 * to baseUrl plus the path and parses the JSON reply. doorLockKeyData goes through lockDetail.
 * Since call throws on a nonzero errcode, each method reads only replies that report success or
 * carry no errcode.
 */
package com.welsatec.app.config;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.dto.doorlock.api.InitLockDTO;
import com.kepai.base.config.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 门锁平台接口：锁在平台上初始化，平台给出锁id与电子钥匙数据，管理员密码经平台修改。
 * 平台地址与凭据是设置 door-lock.*；errcode 非 0 的回答作为 ApiException 抛出。
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "door-lock")
public class DoorLockConfig {

    /** 平台接口地址（无结尾斜杠） */
    private String baseUrl;
    /** 平台分配的应用id */
    private String clientId;
    /** 平台分配的访问令牌 */
    private String accessToken;

    /**
     * 在平台上初始化门锁
     *
     * @return 平台的锁id
     */
    public String initLock(InitLockDTO dto) {
        Map<String, Object> form = form();
        form.put("lockData", dto.getLockData());
        form.put("lockAlias", dto.getLockAlias());
        form.put("groupId", dto.getGroupId());
        // Null when the reply has no lockId.
        return call("/v3/lock/initialize", form).getStr("lockId");
    }

    /**
     * 平台上该锁的电子钥匙数据
     */
    public String doorLockKeyData(String lockId) {
        return lockDetail(lockId).getStr("keyData");
    }

    /**
     * 修改锁的管理员开门密码
     */
    public void changeAdminPassword(String lockId, String password) {
        Map<String, Object> form = form();
        form.put("lockId", lockId);
        form.put("password", password);
        // The reply is not read; success means only that call did not throw.
        call("/v3/lock/changeAdminKeyboardPwd", form);
    }

    private JSONObject lockDetail(String lockId) {
        Map<String, Object> form = form();
        form.put("lockId", lockId);
        return call("/v3/lock/detail", form);
    }

    private Map<String, Object> form() {
        Map<String, Object> form = new HashMap<>();
        form.put("clientId", clientId);
        form.put("accessToken", accessToken);
        form.put("date", System.currentTimeMillis());
        return form;
    }

    private JSONObject call(String path, Map<String, Object> form) {
        // A body that cannot be parsed as a JSON object makes parseObj throw a Hutool exception,
        // not ApiException, which the catch-all handler answers with code 101.
        JSONObject ret = JSONUtil.parseObj(HttpUtil.post(baseUrl + path, form));
        // A reply without errcode counts as success.
        if (ret.getInt("errcode", 0) != 0) {
            throw new ApiException("门锁平台：" + ret.getStr("errmsg"));
        }
        return ret;
    }
}
