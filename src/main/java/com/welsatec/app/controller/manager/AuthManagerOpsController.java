/*
 * Serves the staff-management endpoints under /auth/manager/ops: staff accounts, roles, role
 * links, and each staff member's buildings (lou), colleges and identity types. Deletes of accounts
 * and roles set is_deleted to 1 rather than dropping rows. Assignment endpoints clear a manager's
 * existing rows with the service remove call and then save one row per id in the request. Editing
 * a manager writes the Manager row, rebuilds its AuthManagerRole links and, for the counselor role
 * and role 41, upserts a DmMobileUser carrying the same account and password. Deleting a manager
 * soft-deletes those links and DmMobileUser rows too.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.welsatec.app.mapper.AuthManagerRoleMapper;
import com.welsatec.app.mapper.AuthRoleActionMapper;
import com.welsatec.app.pojos.dao.AuthManageCollege;
import com.welsatec.app.pojos.dao.AuthManageLou;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.pojos.dao.AuthManagerType;
import com.welsatec.app.pojos.dao.AuthMenuAction;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.Manager;
import com.welsatec.app.pojos.dto.CollegeDistributionDTO;
import com.welsatec.app.pojos.dto.LouDistributionDTO;
import com.welsatec.app.pojos.dto.ops.GetActionDTO;
import com.welsatec.app.pojos.dto.ops.ManageEditDTO;
import com.welsatec.app.pojos.dto.ops.ManagerListDTO;
import com.welsatec.app.pojos.dto.ops.ManagerRoleEditDTO;
import com.welsatec.app.pojos.dto.ops.ManagerTypeSaveDTO;
import com.welsatec.app.pojos.dto.ops.RoleEditDTO;
import com.welsatec.app.pojos.vo.ops.ManagerListVo;
import com.welsatec.app.pojos.vo.ops.ManagerRoleListVo;
import com.welsatec.app.service.AuthManageCollegeService;
import com.welsatec.app.service.AuthManageLouService;
import com.welsatec.app.service.AuthManagerRoleService;
import com.welsatec.app.service.AuthManagerTypeService;
import com.welsatec.app.service.AuthRoleActionService;
import com.welsatec.app.service.DmMobileUserService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.mapper.BaseSystemConfigMapper;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthRole;
import com.kepai.base.pojos.dao.BaseSystemConfig;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;
import com.kepai.base.service.AuthRoleService;
import com.kepai.base.utils.PasswordUtils;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 系统角色 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/auth/manager/ops")
public class AuthManagerOpsController {

    @Autowired
    AuthRoleService authRoleService;

    /**
     * Besides role links, this service exposes getManagerMapper, which every Manager row read or
     * write in this controller goes through.
     */
    @Autowired
    AuthManagerRoleService managerRoleService;

    @Autowired
    AuthRoleActionService roleActionService;

    @Autowired
    AuthManageLouService manageLouService;

    @Autowired
    AuthManagerTypeService typeService;

    @Autowired
    private AuthManageCollegeService authManageCollegeService;

    @Autowired
    private DmMobileUserService dmMobileUserService;

    /**
     * Read only in manager edit, to look up the counselor_role_id setting.
     */
    @Autowired
    private BaseSystemConfigMapper baseSystemConfigMapper;

    /**
     * 人员权限
     * @param dto
     * @return
     */
    @GetMapping(value = {"/manager/list"})
    public ApiResp<List<ManagerListVo>> managerList(ManagerListDTO dto) {
        // Listing and filtering are done entirely by the service from the query-string DTO.
        return ApiResp.respOK(managerRoleService.managerList(dto));
    }

    /**
     * 删除
     * @param dto
     * @return
     */
    @PostMapping(value = {"/manager/del"})
    @OperationLog(title = "运维人员管理", subject = "运维人员删除")
    public ApiResp<String> managerDel(@Valid @RequestBody IdDTO dto) {

        // A missing id is rejected before anything is changed.
        Manager Manager = managerRoleService.getManagerMapper().selectById(dto.getId());
        if (ObjectUtil.isEmpty(Manager))
            throw new ApiException("找不到用户");

        // Accounts flagged is_super 1 can never be removed through this endpoint.
        if (Manager.getIsSuper() == 1)
            throw new ApiException("无权删除超管");

        // The is_deleted 0 condition makes el the number of rows actually flipped, so it is 0 when
        // the manager was already deleted.
        int el = managerRoleService.getManagerMapper().update(new Manager(), new UpdateWrapper<Manager>()
                .eq("is_deleted", 0)
                .eq("id", dto.getId())
                .set("is_deleted", 1)
        );

        // Role links are soft-deleted only if the manager row changed in this call.
        if (el != 0) {
            managerRoleService.update(new UpdateWrapper<AuthManagerRole>()
                    .eq("is_deleted", 0)
                    .eq("manager_id", dto.getId())
                    .set("is_deleted", 1)
            );
        }
        // Runs whatever el is, and matches every live DmMobileUser whose user_type_id equals the
        // manager id, whether counselor or doorman.
        dmMobileUserService.update(new UpdateWrapper<DmMobileUser>()
                .eq("is_deleted", 0)
                .eq("user_type_id", dto.getId())
                .set("is_deleted", 1)
        );
        return ApiResp.respOK("");
    }

    /**
     * 更改
     * @param dto
     * @return
     */
    @PostMapping(value = {"/manager/edit"})
    @OperationLog(title = "运维人员管理", subject = "运维人员编辑")
    public ApiResp<String> roleEdit(@Valid @RequestBody ManageEditDTO dto) {
        // id holds the manager id as a string; empty means create, and on create it is replaced by
        // the generated key below.
        String id = dto.getId();
        List<Integer> roleId = dto.getRoleIds();
        if (roleId.size() <= 0) {
            throw new ApiException("请选择角色");
        }
        // Uses Hutool's mobile-number pattern; anything that does not match it is rejected before
        // any write.
        if (!Validator.isMobile(dto.getPhone()))
            throw new ApiException("手机号格式有误");

        // Account uniqueness among live managers is checked only when creating, not when editing.
        if (StrUtil.isEmpty(dto.getId())) {
            Manager one = managerRoleService.getManagerMapper().selectOne(new QueryWrapper<Manager>().eq("is_deleted", 0)
                    .eq("account", dto.getAccount()).last("limit 1"));
            if (ObjectUtil.isNotEmpty(one))
                throw new ApiException("账号已经存在");
        }

        // The copy carries the DTO's plaintext password (or null or empty), so it must be replaced
        // before it is stored or synced.
        Manager Manager = BeanUtil.copyProperties(dto, Manager.class);

        //创建人员
        if (StrUtil.isEmpty(dto.getId())) {
            if (StrUtil.isEmpty(dto.getPassword()))
                throw new ApiException("密码不能为空");
            // The stored password is whatever PasswordUtils.buildPassword returns for the supplied
            // text.
            Manager.setPassword(PasswordUtils.buildPassword(dto.getPassword()));
            managerRoleService.getManagerMapper().insert(Manager);
            // Relies on insert writing the generated key back into the entity, so the role links
            // and sync below use the new id.
            id = Manager.getId() + "";
        } else {
            // An edit without a password does not rehash, which leaves the stored password as it
            // is.
            if (StrUtil.isNotEmpty(dto.getPassword()))
                Manager.setPassword(PasswordUtils.buildPassword(dto.getPassword()));
            managerRoleService.getManagerMapper().updateById(Manager);
        }

        //移除原有的人员权限, 重新保存

        managerRoleService.remove(new QueryWrapper<AuthManagerRole>().eq("manager_id", id));

        //顾问角色id: 优先从配置读取counselor_role_id, 未配置时为40
        BaseSystemConfig counselorRoleConfig = baseSystemConfigMapper.selectOne(
                new QueryWrapper<BaseSystemConfig>()
                        .eq("config_key", "counselor_role_id")
                        .last("limit 1"));
        // Example: a counselor_role_id config value of "52" makes 52 the counselor role; a missing
        // row or empty value gives 40.
        long COUNSELOR_ROLE_ID = (counselorRoleConfig != null && StrUtil.isNotEmpty(counselorRoleConfig.getConfigVal()))
                ? NumberUtil.parseLong(counselorRoleConfig.getConfigVal()) : 40L;

        // 如果密码为空, 尝试使用数据库中已有的密码(避免因未提供密码导致同步时密码字段为空)
        if (StrUtil.isEmpty(Manager.getPassword())) {
            // Reached on edits with no new password; since updateById has already run, this reads
            // back the stored password so the DmMobileUser sync below does not copy an empty one.
            Manager dbManager = managerRoleService.getManagerMapper().selectById(id);
            if (dbManager != null) {
                Manager.setPassword(dbManager.getPassword());
            }
        }

        // The earlier remove took out the manager's live links, so the duplicate check here only
        // trips on an id repeated in roleIds; for [3, 3] the first is saved and the second throws.
        for (Integer idRole : roleId) {
            QueryWrapper<AuthManagerRole> wrapper = new QueryWrapper<>();
            wrapper.eq("is_deleted", 0);
            wrapper.eq("role_id", idRole);
            wrapper.eq("manager_id", id);
            wrapper.last("limit 1");
            AuthManagerRole one = managerRoleService.getOne(wrapper);

            if (ObjectUtil.isNotEmpty(one))
                throw new ApiException("人员权限已经存在，无法重复分配");
            AuthManagerRole mole = new AuthManagerRole();
            mole.setRoleId(idRole);
            // The link stores the manager id as an int parsed from the string id.
            mole.setManagerId(NumberUtil.parseInt(id));
            managerRoleService.save(mole);

            //同步到DmUser 如果有顾问/宿管角色
            if (idRole == COUNSELOR_ROLE_ID) {
                // 用 update-or-insert 保证每个 manager 只有一条 DmMobileUser 记录
                DmMobileUser du = dmMobileUserService.getOne(new QueryWrapper<DmMobileUser>()
                        .eq("is_deleted", 0)
                        .eq("user_type", "counselor")
                        .eq("user_type_id", id)
                        .last("limit 1"));
                // No live record of this type for the manager means a new one is created;
                // otherwise the existing row is updated, keeping one counselor record per manager.
                if (du == null) {
                    du = new DmMobileUser();
                }
                // Name, account and password come from the saved Manager, so the mobile login
                // matches the manager's current credentials.
                du.setUserName(Manager.getNickName());
                du.setUserType("counselor");
                du.setUserTypeId(id);
                du.setAccount(Manager.getAccount());
                du.setPassword(Manager.getPassword());
                du.setStatus("success");
                dmMobileUserService.saveOrUpdate(du);
            }
            // Same upsert as above with user type doorman, but the role id is fixed at 41 rather
            // than read from config.
            if (idRole == 41) {
                // 用 update-or-insert 保证每个 manager 只有一条 DmMobileUser 记录
                DmMobileUser du = dmMobileUserService.getOne(new QueryWrapper<DmMobileUser>()
                        .eq("is_deleted", 0)
                        .eq("user_type", "doorman")
                        .eq("user_type_id", id)
                        .last("limit 1"));
                if (du == null) {
                    du = new DmMobileUser();
                }
                du.setUserName(Manager.getNickName());
                du.setUserType("doorman");
                du.setUserTypeId(id);
                du.setAccount(Manager.getAccount());
                du.setPassword(Manager.getPassword());
                du.setStatus("success");
                dmMobileUserService.saveOrUpdate(du);
            }
        }

        return ApiResp.respOK("");
    }

    /**
     * 角色列表
     * @param dto
     * @return
     */

    @GetMapping(value = {"/role/list"})
    public ApiResp<List<AuthRole>> roleList(PageDTO dto) {
        // Returns a page of live roles, highest id first, with the PageDTO's search text applied
        // to name.
        QueryWrapper<AuthRole> wrapper = new QueryWrapper();
        wrapper.eq("is_deleted", 0);
        wrapper.orderByDesc("id");
        dto.likeColumns(wrapper, "name");
        return ApiResp.respOK(authRoleService.page(dto.pageObj(), wrapper));
    }

    /**
     * 角色删除
     * @param dto
     * @return
     */
    @PostMapping(value = {"/role/del"})
    @OperationLog(title = "菜单管理", subject = "菜单删除")
    public ApiResp<String> roleDel(@Valid @RequestBody IdDTO dto) {
        // Only the role row is flagged; AuthManagerRole links that point at it are left as they
        // are.
        authRoleService.update(new UpdateWrapper<AuthRole>().eq("is_deleted", 0)
                .eq("id",dto.getId())
                .set("is_deleted", 1)
        );
        return ApiResp.respOK("");
    }

    /**
     * 角色编辑
     * @param dto
     * @return
     */
    @PostMapping(value = {"/role/edit"})
    @OperationLog(title = "菜单管理", subject = "菜单编辑")
    public ApiResp<String> roleEdit(@Valid @RequestBody RoleEditDTO dto) {
        // saveOrUpdate inserts when the copied id is null and updates otherwise; both timestamps
        // are set to now in either case, so an edit also overwrites createTime.
        AuthRole role = BeanUtil.copyProperties(dto, AuthRole.class);
        role.setCreateTime(DateUtil.date());
        role.setUpdateTime(DateUtil.date());
        authRoleService.saveOrUpdate(role);
        return ApiResp.respOK("");
    }


    /**
     * 人员权限编辑
     * @param dto
     * @return
     */
    @PostMapping(value = {"/manager/role/edit"})
    @OperationLog(title = "运维管理", subject = "权限分配编辑")
    public ApiResp<String> editManagerEdit(@Valid @RequestBody ManagerRoleEditDTO dto) {
        // The duplicate check runs only for a new link with no id; edits of an existing link skip
        // it.
        if (ObjectUtil.isEmpty(dto.getId())) {
            QueryWrapper<AuthManagerRole> wrapper = new QueryWrapper<>();
            wrapper.eq("is_deleted", 0);
            wrapper.eq("role_id", dto.getRoleId());
            wrapper.eq("manager_id", dto.getManagerId());
            wrapper.last("limit 1");
            AuthManagerRole one = managerRoleService.getOne(wrapper);
            if (ObjectUtil.isNotEmpty(one))
                throw new ApiException("人员权限已经存在，无法重复分配");
        }
        AuthManagerRole mole = BeanUtil.copyProperties(dto, AuthManagerRole.class);
        managerRoleService.saveOrUpdate(mole);
        return ApiResp.respOK("");

    }

    /**
     * 人员权限删除
     * @param dto
     * @return
     */
    @OperationLog(title = "运维管理", subject = "权限分配删除")
    @PostMapping(value = {"/manager/role/del"})
    public ApiResp<String> editManagerDel(@Valid @RequestBody IdDTO dto) {
        // Removes a single role link by its own id, not by manager id.
        managerRoleService.removeById(dto.getId());
        return ApiResp.respOK("");
    }

    /**
     * 权限分配列表
     * @param dto
     * @return
     */
    @GetMapping(value = {"/manager/role/page"})
    public ApiResp<List<ManagerRoleListVo>> editManagerDel(PageDTO dto) {
        // The mapper query joins role links (alias amr) with managers (alias am), so conditions
        // must use those prefixes; search text is matched against nick name, phone and account.
        QueryWrapper<AuthManagerRole> wrapper = new QueryWrapper();
        wrapper.eq("amr.is_deleted", 0);
        wrapper.orderByDesc("amr.create_time");
        dto.likeColumns(wrapper, "am.nick_name", "am.phone", "am.account");
        return ApiResp.respOK(
                managerRoleService.getBaseMapper()
                        .managerRole(dto.pageObj(), wrapper));
    }

    /**
     * 得到菜单配置
     * @param dto
     * @return
     */
    @GetMapping("/get/action/list")
    public ApiResp<List<AuthMenuAction>> getAction(@Valid GetActionDTO dto) {

        // The menu actions are limited by the given mode id and by the id of the user in the
        // current request token.
        return ApiResp.respOK(roleActionService.getBaseMapper().getAction(dto.getModeId(), TokenParse.parse().getId()));
    }

    /**
     * 得到楼栋
     * @return
     */
    @GetMapping("/get/lou/list")
    public ApiResp<List<DmModeDormLou>> getLou() {
        // Buildings are looked up for the calling user's token id, not for a manager passed in the
        // request.
        return ApiResp.respOK(roleActionService.getBaseMapper()
                .getLou(TokenParse.parse().getId()));

    }

    /**
     * 分配楼栋
     * @param dto
     * @return
     */
    @PostMapping("/manager/lou/distribution")
    @OperationLog(title = "权限管理", subject = "分配楼栋")
    public ApiResp<String> louDistribution(@Valid @RequestBody LouDistributionDTO dto) {
        // Existing assignments are cleared first, so an empty or missing louIds simply leaves the
        // manager with no buildings and skips the existence check.
        manageLouService.remove(new QueryWrapper<AuthManageLou>().eq("manager_id", dto.getManagerId()));
        if (CollUtil.isNotEmpty(dto.getLouIds())) {

            // Checked only after the clear; an unknown id is rejected only when buildings were
            // supplied.
            Manager manager = managerRoleService.getManagerMapper().selectById(dto.getManagerId());
            if (ObjectUtil.isEmpty(manager))
                throw new ApiException("管理员编号有误");

            // One row per building id; repeated ids in the list are saved as repeated rows.
            for (Integer louId : dto.getLouIds()) {
                AuthManageLou lou = new AuthManageLou();
                lou.setLouId(louId);
                lou.setManagerId(dto.getManagerId());
                manageLouService.save(lou);
            }
        }
        return ApiResp.respOK("");
    }

    /**
     * 人员管理的楼栋
     * @param dto
     * @return
     */
    @GetMapping("/manager/lou/list")
    public ApiResp<List<AuthManageLou>> list(@Valid IdDTO dto) {
        // Returns every assignment row for the manager; there is no is_deleted filter.
        return ApiResp.respOK(manageLouService.list(new QueryWrapper<AuthManageLou>().eq("manager_id", dto.getId())));
    }

    /**
     * 分配学院
     * @param dto
     * @return
     */
    @PostMapping("/manager/college/distribution")
    @OperationLog(title = "权限管理", subject = "分配学院")
    public ApiResp<String> collegeDistribution(@Valid @RequestBody CollegeDistributionDTO dto) {

        // As with buildings: clear first, then rebuild from collegeIds.
        authManageCollegeService.remove(new QueryWrapper<AuthManageCollege>().eq("manager_id", dto.getManagerId()));

        if (CollUtil.isNotEmpty(dto.getCollegeIds())) {

            Manager manager = managerRoleService.getManagerMapper().selectById(dto.getManagerId());

            if (ObjectUtil.isEmpty(manager)) {
                throw new ApiException("管理员编号有误");
            }
        }
        // This loop sits outside the check, but with an empty list it saves nothing, so the
        // manager is left with no colleges.
        for (Integer collegeId : dto.getCollegeIds()) {
            AuthManageCollege lou = new AuthManageCollege();
            lou.setCollegeId(collegeId);
            lou.setManagerId(dto.getManagerId());
            authManageCollegeService.save(lou);
        }


        return ApiResp.respOK("");

    }


    /**
     * Returns every college row assigned to the manager id given in the query string.
     */
    @GetMapping("/manager/college/list")
    public ApiResp<List<AuthManageCollege>> collegeList(@Valid IdDTO dto) {
        return ApiResp.respOK(authManageCollegeService.list(new QueryWrapper<AuthManageCollege>().eq("manager_id", dto.getId())));
    }


    /**
     * 分配身份类型
     * @param dto
     * @return
     */
    @PostMapping("/manager/type/save")
    @OperationLog(title = "运维管理", subject = "分配身份类型")
    public ApiResp<String> managerType(@Valid @RequestBody ManagerTypeSaveDTO dto) {
        List<String> list = dto.getTypeList();
        // At least one identity type is required, so unlike buildings and colleges this endpoint
        // cannot clear a manager's types.
        if (list.size() <= 0) {
            throw new ApiException("请选择身份");
        }
        // Old types are removed only after the size check passes, then each string in typeList is
        // saved as its own row.
        typeService.remove(new QueryWrapper<AuthManagerType>().eq("manager_id",dto.getManagerId()));

        for (String s : list) {
            AuthManagerType type = new AuthManagerType();
            type.setType(s);
            type.setManagerId(dto.getManagerId());
            typeService.save(type);
        }

        return ApiResp.respOK("");
    }

    /**
     * 人员的身份类型列表
     * @param dto
     * @return
     */
    @GetMapping("/manager/type/list")
    public ApiResp<List<AuthManagerType>> managerList(@Valid IdDTO dto) {
        // Lists the identity-type rows saved for the given manager id.
        return ApiResp.respOK(typeService.list(new QueryWrapper<AuthManagerType>().eq("manager_id",dto.getId())));
    }
}
