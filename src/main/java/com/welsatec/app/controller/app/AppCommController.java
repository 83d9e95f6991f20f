/*
 * Provides shared app lookups under /app/comm. It offers a counselor list that finds the role
 * named 辅导员 and passes its id as a filter to AuthManagerRoleService.managerList. It also returns a
 * list of strings parsed as a JSON array from the system_out_text_configs setting.
 */
package com.welsatec.app.controller.app;

import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dto.ops.ManagerListDTO;
import com.welsatec.app.pojos.vo.ops.ManagerListVo;
import com.welsatec.app.service.AuthManagerRoleService;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dao.AuthRole;
import com.kepai.base.service.AuthRoleService;
import com.kepai.base.service.SystemConfigService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/app/comm")
public class AppCommController {

    @Autowired
    AuthManagerRoleService managerRoleService;
    @Autowired
    AuthRoleService authRoleService;
    @Resource
    SystemConfigService systemConfigService;

    //查询辅导员列表
    @GetMapping("/fdy/page")
    public ApiResp<List<ManagerListVo>> fdyPage(ManagerListDTO dto) {
        // needLouInfo is forced to "0" for this list, overriding any value the client sent.
        dto.setNeedLouInfo("0");
        // 查询辅导员角色
        AuthRole one = authRoleService.getOne(new QueryWrapper<AuthRole>()
                .eq("is_deleted", 0)
                .eq("name", "辅导员")
                .last("limit 1"));
        // If no non-deleted role named 辅导员 exists, roleId keeps whatever the request carried, so
        // the list is not narrowed to counselors.
        if (one != null) {
            dto.setRoleId(one.getId().toString());
        }
        Page<ManagerListVo> managerListVoPage = managerRoleService.managerList(dto);
        return ApiResp.respOK(managerListVoPage);
    }

    @GetMapping("/out-text/list")
    public ApiResp<List<String>> outTextList() {
        // "[]" is passed alongside the key; if that empty JSON array is what comes back, the
        // result is an empty list. A stored ["a","b"] yields two strings.
        String systemOutTextConfigs = systemConfigService.getConfigOne("system_out_text_configs", "[]").getConfigVal();
        return ApiResp.respOK(JSONUtil.toList(systemOutTextConfigs, String.class));
    }
}
