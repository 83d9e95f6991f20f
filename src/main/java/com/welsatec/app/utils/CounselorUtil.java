/*
 * Answers role questions about the caller of the current request by parsing its token. Counselor
 * status comes either from a mobile-counselor login or from a manager login that holds the role id
 * set in the system config key counselor_role_id. Super-admin status comes from a manager login
 * that holds any active role named 超级管理员. Service beans are fetched through SpringUtil, since the
 * methods are static and nothing is injected.
 */
package com.welsatec.app.utils;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.service.AuthManagerRoleService;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthRole;
import com.kepai.base.service.AuthRoleService;
import com.kepai.base.service.SystemConfigService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 辅导员 / 管理员身份判断（当前请求的登录人）
 */
public class CounselorUtil {

    /**
     * 系统参数：辅导员角色 id
     */
    private static final String COUNSELOR_ROLE_KEY = "counselor_role_id";

    /**
     * 移动端辅导员账号登录的环境
     */
    private static final String MOBILE_COUNSELOR = "mobile-counselor";

    /**
     * 超级管理员角色名
     */
    private static final String SUPER_ADMIN_ROLE_NAME = "超级管理员";

    /**
     * 辅导员角色 id（系统参数 counselor_role_id），未配置或不是数字时为 null
     */
    public static Long getCounselorRoleId() {
        // The value is trimmed before conversion, so " 12 " gives 12. A blank or non-numeric value
        // converts to null.
        String val = SpringUtil.getBean(SystemConfigService.class).getConfigOne(COUNSELOR_ROLE_KEY, null).getConfigVal();
        return Convert.toLong(StrUtil.trim(val), null);
    }

    /**
     * 当前登录人是否辅导员：移动端辅导员账号，或含辅导员角色的管理员
     */
    public static boolean isCounselor() {
        TokenParse token = TokenParse.parse();
        // The mobile counselor environment is accepted outright, with no role query.
        if (MOBILE_COUNSELOR.equals(token.getEnvironmentType())) {
            return true;
        }
        Long roleId = getCounselorRoleId();
        // Short-circuit order skips the role query when no counselor role is configured or when
        // the token is not a manager's.
        return roleId != null && isManager(token) && hasRole(token.getId(), Collections.singletonList(roleId));
    }

    /**
     * 当前登录人是否超级管理员：含“超级管理员”角色的管理员
     */
    public static boolean isSuperAdmin() {
        TokenParse token = TokenParse.parse();
        if (!isManager(token)) {
            return false;
        }
        // Every active role with that name is collected, so if several roles share the name,
        // holding any one of them is enough.
        List<Object> roleIds = SpringUtil.getBean(AuthRoleService.class).listObjs(new QueryWrapper<AuthRole>()
                .select("id")
                .eq("is_deleted", 0)
                .eq("name", SUPER_ADMIN_ROLE_NAME));
        // With no role of that name, nobody counts as super admin and no link query runs.
        return !roleIds.isEmpty() && hasRole(token.getId(), roleIds);
    }

    /**
     * 管理端或 app 管理员登录的（token 的 id 是管理员 id）
     */
    private static boolean isManager(TokenParse token) {
        // Only these two environments are treated as carrying a manager id, which hasRole then
        // compares with manager_id.
        return StrUtil.equalsAny(token.getEnvironmentType(), "manager", "app-manager");
    }

    private static boolean hasRole(String managerId, Collection<?> roleIds) {
        // True when at least one active manager-role link matches this manager and any of the
        // given role ids.
        return SpringUtil.getBean(AuthManagerRoleService.class).count(new QueryWrapper<AuthManagerRole>()
                .eq("is_deleted", 0)
                .eq("manager_id", managerId)
                .in("role_id", roleIds)) > 0;
    }
}
