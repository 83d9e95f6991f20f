/*
 * Builds a manager's top-level module list for navigation. The list always starts with a fixed
 * welcome entry.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AuthMenuActionMapper;
import com.welsatec.app.pojos.dao.AuthMenuAction;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.service.AuthManagerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 菜单与模块关系表 服务实现类
 *
 */
@Service
public class AuthMenuActionService extends ServiceImpl<AuthMenuActionMapper, AuthMenuAction> {
    @Autowired
    AuthManagerService managerService;

    /**
     * 获取用户根模块列表
     * @param userId
     * @return
     */
    public List<Map<String,Object>> getModuleOneByUserId(String userId) {
        AuthManager authManager = managerService.getById(userId);
        // A missing account, or one whose isDeleted is not 0, falls through to the exception.
        if (authManager != null && authManager.getIsDeleted() == 0) {
            List<Map<String, Object>> mapList = this.getBaseMapper().getModuleOneByRoleGroup(authManager.getId());
            Map<String,Object> welcomeMap = new HashMap<>(16);
            welcomeMap.put("id","welcome");
            welcomeMap.put("name","欢迎");
            welcomeMap.put("seq","0");
            // The welcome entry goes in at index 0 with seq "0", so it comes before every mapper
            // row. This add needs the mapper to return a mutable list.
            mapList.add(0,welcomeMap);
            return mapList;
        }
        // The same "account does not exist" message is thrown for deleted accounts too.
        throw new ApiException("该账号不存在");
    }
}
