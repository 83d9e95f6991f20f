/*
 * REST endpoints under /menu maintain a three-level permission tree: first-level modules,
 * second-level modules of type 2, and menu actions linked to a second-level module by mode_id. The
 * endpoints also maintain the links from roles to actions and to second-level modules. Reads build
 * nested lists by querying each parent's children in turn. Edits copy the DTO into an entity and
 * choose insert or update by first looking up the given id. moduleOne and moduleTwo take the
 * caller from TokenParse.parse(); role edits replace a role's existing links inside one
 * transaction.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.mapper.AuthRoleActionMapper;
import com.welsatec.app.pojos.dao.AuthMenuAction;
import com.welsatec.app.pojos.dao.AuthRoleAction;
import com.welsatec.app.pojos.dto.menu.ActionEditDTO;
import com.welsatec.app.pojos.dto.menu.ActionListDTO;
import com.welsatec.app.pojos.dto.menu.MenuEditDTO;
import com.welsatec.app.pojos.dto.menu.ModuleSubEditDTO;
import com.welsatec.app.pojos.dto.menu.RoleActionDTO;
import com.welsatec.app.pojos.vo.menu.MenuListVo;
import com.welsatec.app.pojos.vo.menu.ModulesubListVo;
import com.welsatec.app.service.AuthMenuActionService;
import com.welsatec.app.service.AuthRoleActionService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.pojos.dao.AuthModule;
import com.kepai.base.pojos.dao.AuthModulesub;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;
import com.kepai.base.service.AuthManagerService;
import com.kepai.base.service.AuthModuleService;
import com.kepai.base.service.AuthModuleSubService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 菜单管理
 **/
@RestController
@RequestMapping("/menu")
public class MenuController {

    @Autowired
    AuthModuleService authModuleService;
    @Autowired
    AuthModuleSubService moduleSubService;
    @Autowired
    AuthMenuActionService actionService;
    @Autowired
    AuthRoleActionService roleActionService;

    @Autowired
    AuthManagerService managerService;

    /**
     * 获取用户一级模块
     *
     * @return 用户一级模块列表
     */
    @GetMapping("/moduleOne")
    public ApiResp<List<Map<String, Object>>> moduleOne() {
        // The id parsed from the caller's token is used as the user id for the module lookup.
        TokenParse tokenParse = TokenParse.parse();
        List<Map<String, Object>> moduleList = actionService.getModuleOneByUserId(tokenParse.getId());

        return ApiResp.respOK(moduleList);
    }


    /**
     * 权限列表
     */
    @GetMapping("/module/list")
    public ApiResp<List<MenuListVo>> menuList(PageDTO dto) {

        QueryWrapper<AuthModule> wrapper = new QueryWrapper<>();
        // Only rows with is_deleted 0 are listed, highest seq first; the name filter from
        // likeColumns applies to first-level modules only, not to their children.
        wrapper.eq("is_deleted", 0);
        wrapper.orderByDesc("seq");
        dto.likeColumns(wrapper, "name");

        List<MenuListVo> vo = new ArrayList<>();
        List<AuthModule> list = authModuleService.list(wrapper);
        // Each module costs one query for its second-level modules and each of those one query for
        // its actions, so 2 modules with 3 subs each run 1 + 2 + 6 = 9 queries.
        for (AuthModule module : list) {
            if (ObjectUtil.isEmpty(module)) {
                continue;
            }
            MenuListVo menuListVo = BeanUtil.copyProperties(module, MenuListVo.class);

            List<ModulesubListVo> children = new ArrayList<>(100);
            // Only type 2 rows are taken, which is the type moduleSubEdit always writes.
            for (AuthModulesub moduleSub : moduleSubService.list(new QueryWrapper<AuthModulesub>().eq("is_deleted", 0)
                    .eq("type", 2).eq("module_id", module.getId()))) {
                if (ObjectUtil.isEmpty(moduleSub)) {
                    continue;
                }
                ModulesubListVo childVo = BeanUtil.copyProperties(moduleSub, ModulesubListVo.class);

                // Actions are matched to the second-level module through mode_id.
                List<AuthMenuAction> menuActions = actionService.list(new QueryWrapper<AuthMenuAction>()
                        .eq("is_deleted", 0).eq("mode_id", moduleSub.getId()));
                childVo.setChildren(menuActions);

                children.add(childVo);
            }
            menuListVo.setChildren(children);
            vo.add(menuListVo);
        }

        return ApiResp.respOK(vo);
    }


    /**
     * 添加编辑一级权限
     */
    @OperationLog(title = "菜单管理", subject = "编辑一级模块")
    @PostMapping("/module/edit")
    public ApiResp<String> menuEdit(@Valid @RequestBody MenuEditDTO dto) {
        AuthModule authModule = BeanUtil.copyProperties(dto, AuthModule.class);

        // Both stamps are set to now on every call, so an update also writes createTime.
        authModule.setUpdateTime(DateUtil.date());
        authModule.setCreateTime(DateUtil.date());

        // A null or unknown id finds no row and leads to save; a found row leads to updateById
        // with the copied DTO.
        AuthModule byId = authModuleService.getById(dto.getId());

        if (ObjectUtil.isEmpty(byId)) {
            authModuleService.save(authModule);
        } else {
            authModuleService.getBaseMapper().updateById(authModule);
        }

        return ApiResp.respOK("");
    }

    /**
     * 添加二级权限
     */
    @PostMapping("/moduleSub/edit")
    @OperationLog(title = "菜单管理", subject = "编辑二级模块")
    public ApiResp<String> moduleSubEdit(@Valid @RequestBody ModuleSubEditDTO dto) {
        // The parent first-level module must resolve by id before anything is written.
        if (ObjectUtil.isEmpty(authModuleService.getById(dto.getModuleId()))) {
            throw new ApiException("一级菜单有误");
        }
        AuthModulesub moduleSub = BeanUtil.copyProperties(dto, AuthModulesub.class);

        moduleSub.setCreateTime(DateUtil.date());
        moduleSub.setUpdateTime(DateUtil.date());
        // Type is forced to 2 so the row shows up in menuList and matches its filter.
        moduleSub.setType(2);

        AuthModulesub byId = moduleSubService.getById(dto.getId());
        if (ObjectUtil.isEmpty(byId)) {
            moduleSubService.save(moduleSub);
        } else {
            moduleSubService.getBaseMapper().updateById(moduleSub);
        }

        return ApiResp.respOK("");
    }

    /**
     * 删除一级菜单
     */
    @PostMapping("/module/del")
    @OperationLog(title = "菜单管理", subject = "删除一级模块")
    public ApiResp<String> menuDel(@Valid @RequestBody IdDTO dto) {
        // delOne runs before the removal and whatever removeById returns, while delTwo runs only
        // when removeById reports a removed row.
        roleActionService.getBaseMapper().delOne(dto.getId());

        boolean update = authModuleService.removeById(dto.getId());
        if (update) {
            roleActionService.getBaseMapper().delTwo(null, dto.getId());
        }
        return ApiResp.respOK("");
    }

    /**
     * 删除二级菜单
     */
    @PostMapping("/moduleSub/del")
    @OperationLog(title = "菜单管理", subject = "删除二级模块")
    public ApiResp<String> moduleSubDel(@Valid @RequestBody IdDTO dto) {

        // delTwo receives the second-level id as its first argument and null as its second, the
        // reverse of the pairing used in menuDel.
        roleActionService.getBaseMapper().delTwo(dto.getId(), null);

        return ApiResp.respOK("");
    }

    /**
     * 模块中功能列表
     */
    @GetMapping("/action/list")
    public ApiResp<List<AuthMenuAction>> actionList(ActionListDTO dto) {
        QueryWrapper<AuthMenuAction> wrapper = new QueryWrapper<AuthMenuAction>().eq("is_deleted", 0);
        // Without a modeId, actions from every module are listed.
        if (StrUtil.isNotEmpty(dto.getModeId())) {
            wrapper.eq("mode_id", dto.getModeId());
        }
        dto.likeColumns(wrapper, "name");
        return ApiResp.respOK(actionService.list(wrapper));
    }

    /**
     * 添加、编辑一个模块中的小功能
     */
    @PostMapping("/action/edit")
    @OperationLog(title = "菜单管理", subject = "增加、编辑菜单功能")
    public ApiResp<String> actionEdit(@Valid @RequestBody ActionEditDTO dto) {
        AuthMenuAction action = BeanUtil.copyProperties(dto, AuthMenuAction.class);
        // A new action (no id) needs both modeId and action; an edit with an id needs neither.
        if (StrUtil.isEmpty(dto.getId()) &&
                (StrUtil.isEmpty(dto.getModeId()) || StrUtil.isEmpty(dto.getAction()))) {
            throw new ApiException("请填写完整信息");
        }
        if (StrUtil.isNotEmpty(dto.getId())) {
            // On edit modeId is cleared so that, under MyBatis-Plus's default null-skipping
            // update, the action stays in its current module.
            action.setModeId(null);
        }
        actionService.saveOrUpdate(action);
        return ApiResp.respOK("");
    }

    /**
     * 删除功能
     */
    @OperationLog(title = "菜单管理", subject = "删除菜单按钮")
    @PostMapping("/action/del")
    public ApiResp<String> actionDel(@Valid @RequestBody IdDTO dto) {
        actionService.removeById(dto.getId());
        return ApiResp.respOK("");
    }

    /**
     * 分配权限
     */
    @OperationLog(title = "菜单管理", subject = "关联权限")
    @Transactional(rollbackFor = Exception.class)
    @PostMapping("/action/role/edit")
    public ApiResp<String> actionRoleEdit(@Valid @RequestBody RoleActionDTO dto) {
        // At least one of the two lists must be non-empty; each list that is empty leaves that
        // kind of link untouched.
        if (ObjectUtil.isEmpty(dto.getRoleModule()) && ObjectUtil.isEmpty(dto.getActionId())) {
            throw new ApiException("请选择要分配的权限");
        }
        if (ObjectUtil.isNotEmpty(dto.getActionId()) && dto.getActionId().size() > 0) {
            // All of the role's action links (rows with a non-null action_id) are removed before
            // the new ones are saved; because of @Transactional a failed save restores them.
            roleActionService.remove(new QueryWrapper<AuthRoleAction>().eq("role_id", dto.getRoleId()).isNotNull("action_id"));

            // One row is saved per id with no duplicate check, so [3, 3, 5] stores three rows.
            for (Integer actionId : dto.getActionId()) {
                AuthRoleAction authRoleAction = new AuthRoleAction();
                authRoleAction.setRoleId(dto.getRoleId());
                authRoleAction.setActionId(actionId);
                roleActionService.save(authRoleAction);
            }
        }

        if (ObjectUtil.isNotEmpty(dto.getRoleModule()) && dto.getRoleModule().size() > 0) {
            // The second-level module grants follow the same pattern: delete all for the role,
            // then insert one per id.
            AuthRoleActionMapper mapper = roleActionService.getBaseMapper();
            // The role id is turned into a String with + "" for delRoleModule, while
            // saveRoleModule gets it unchanged.
            mapper.delRoleModule(dto.getRoleId() + "");

            for (String id : dto.getRoleModule()) {
                mapper.saveRoleModule(dto.getRoleId(), id);
            }
        }

        return ApiResp.respOK("");
    }

    /**
     * 获取角色的权限
     */
    @GetMapping("/action/role/list")
    public ApiResp<?> actionRoleList(@Valid IdDTO dto) {
        QueryWrapper<AuthRoleAction> wrapper = new QueryWrapper<AuthRoleAction>()
                .eq("role_id", dto.getId());
        // groupBy on action_id returns one row per action even if duplicates were stored, so [3,
        // 3, 5] comes back as two rows.
        List<AuthRoleAction> list = roleActionService.list(wrapper.isNotNull("action_id").groupBy("action_id"));
        for (AuthRoleAction action : list) {
            // Each link costs one lookup; links whose action no longer resolves are returned
            // without modid.
            AuthMenuAction byId = actionService.getById(action.getActionId());
            if (ObjectUtil.isEmpty(byId)) {
                continue;
            }
            // modid is filled from the action's mode_id so the client can place each action under
            // its second-level module.
            action.setModid(byId.getModeId());
        }
        return ApiResp.respOK(list);
    }

    /**
     * 获取角色的权限（二级菜单权限）
     */
    @GetMapping("/role/module/sub/list")
    public ApiResp<List<String>> roleModuleList(@Valid IdDTO dto) {
        AuthRoleActionMapper mapper = roleActionService.getBaseMapper();
        // The mapper returns the role's second-level module grants as a list of strings.
        return ApiResp.respOK(mapper.roleModuleList(dto.getId()));

    }


    /**
     * 获取当前账号在指定一级模块下的二级模块
     */
    @GetMapping("/moduleTwo")
    public ApiResp<List<Map<String, Object>>> moduleTwo(@Valid IdDTO dto) {
        TokenParse tokenParse = TokenParse.parse();

        // The account behind the token must exist and have isDeleted 0, otherwise the request
        // fails with an ApiException.
        AuthManager authManager = managerService.getById(tokenParse.getId());
        if (authManager == null || authManager.getIsDeleted() != 0) {
            throw new ApiException("该账号不存在");
        }
        AuthRoleActionMapper mapper = roleActionService.getBaseMapper();
        // The manager's id and the requested first-level module id are passed to the mapper to
        // select the visible second-level modules.
        return ApiResp.respOK(mapper.getModuleTwoByRoleGroup(authManager.getId(), dto.getId()));

    }

}
