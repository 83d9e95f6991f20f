/*
 * Serves profile data and self-service account actions for mobile app users under /app/user. The
 * parsed token supplies the caller's id and environment type, and those pick the lookup: a student
 * view, or a manager-style view for managers, doormen and counselors. A mobile user row
 * (DmMobileUser) points to its student or manager row through userTypeId. Registration creates
 * that user without a token, and the international info update later creates or updates the linked
 * student row and sets the review status.
 */
package com.welsatec.app.controller.app;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.AuthManageCollegeMapper;
import com.welsatec.app.mapper.AuthManagerRoleMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.DmStudentDormChangeMapper;
import com.welsatec.app.mapper.ManagerMapper;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.MobileStudentDTO;
import com.welsatec.app.pojos.dto.RegisterDTO;
import com.welsatec.app.pojos.dto.StudentPageDTO;
import com.welsatec.app.pojos.vo.ops.ManagerListVo;
import com.welsatec.app.pojos.vo.user.StudentVo;
import com.welsatec.app.service.AuthManageCollegeService;
import com.welsatec.app.service.AuthManagerRoleService;
import com.welsatec.app.service.DmMobileUserService;
import com.welsatec.app.service.DmModeHouseApplyService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.DmStudentDormChangeService;
import com.welsatec.app.utils.CounselorUtil;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.mapper.BaseSystemConfigMapper;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.pojos.dao.BaseSystemConfig;
import com.kepai.base.pojos.dto.PageDTO;
import com.kepai.base.service.AuthManagerService;
import com.kepai.base.service.SystemConfigService;
import com.kepai.base.utils.PasswordUtils;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/app/user")
public class AppUserController {

    @Autowired
    DmModeStudentService dmModeStudentService;
    @Autowired
    private AuthManagerService authManagerService;

    /**
     * managerMapper.list runs the manager query whose columns use the "am" alias.
     * authManagerRoleMapper supplies the per-manager role ids and lou ids used by the
     * manager-style lookups.
     */
    @Autowired
    ManagerMapper managerMapper;
    @Autowired
    AuthManagerRoleMapper authManagerRoleMapper;

    @Autowired
    private DmModeHouseApplyService dmModeHouseApplyService;

    @Autowired
    private DmMobileUserService dmMobileUserService;

    @Autowired
    private AuthManageCollegeMapper authManageCollegeMapper;

    @Autowired
    private BaseSystemConfigMapper baseSystemConfigMapper;
    @Autowired
    private AuthManagerRoleService authManagerRoleService;
    @Autowired
    private AuthManageCollegeService authManageCollegeService;
    @Resource
    DmStudentDormChangeService studentDormChangeService;
    @Resource
    private SystemConfigService systemConfigService;

    /**
     * Routes on the token's environment type: "app-student" gets the student view and
     * "app-manager" gets the manager view. Every other type throws. The inner ApiResp is unwrapped
     * with getData and wrapped again.
     */
    @GetMapping("/info")
    public ApiResp<Object> info() {
        String environmentType = TokenParse.parse().getEnvironmentType();
        if ("app-student".equals(environmentType)) {
            return ApiResp.respOK(studentInfo().getData());
        } else if ("app-manager".equals(environmentType)) {
            return ApiResp.respOK(managerInfo().getData());
        }
        throw new ApiException("暂不支持查询");
    }

    @GetMapping("/student/info")
    public ApiResp<StudentVo> studentInfo() {
        // Takes no id; dmModeHouseApplyService.getStudentVo decides which student is returned.
        return ApiResp.respOK(dmModeHouseApplyService.getStudentVo());
    }

    @GetMapping("/manager/info")
    public ApiResp<ManagerListVo> managerInfo() {

        // The token id is used directly as the manager id here, unlike the doorman and counselor
        // lookups, which map through the mobile user's userTypeId.
        String userId = TokenParse.parse().getId();
        String environmentType = TokenParse.parse().getEnvironmentType();

        if ("app-manager".equals(environmentType)) {
            // Conditions use the "am" alias, so they must match the alias in managerMapper.list.
            // Grouping by am.id folds joined rows into one row per manager.
            QueryWrapper<AuthManager> wrapper = new QueryWrapper<>();
            wrapper.eq("am.is_deleted", 0);
            wrapper.eq("am.id", userId);
            wrapper.groupBy("am.id");
            wrapper.orderByDesc("am.create_time");

            // A fresh PageDTO supplies the page object; because the filter pins one id, at most
            // one record is expected back.
            PageDTO pageDTO = new PageDTO();
            Page<ManagerListVo> list = managerMapper.list(pageDTO.pageObj(), wrapper);

            List<ManagerListVo> records = list.getRecords();
            for (ManagerListVo record : records) {
                record.setRoleIds(authManagerRoleMapper.list(record.getId()));
                record.setLouIds(authManagerRoleMapper.louIds(record.getId()));
            }

            // When no live manager has this id, the records list is empty and get(0) throws
            // instead of returning an empty result.
            return ApiResp.respOK(list.getRecords().get(0));
        }
        throw new ApiException("暂不支持查询");
    }

    @PostMapping("/register")
    @TokenIgnore
    public ApiResp<String> register(@Valid @RequestBody RegisterDTO dto) {
        // Only the value produced by PasswordUtils.buildPassword is stored, never
        // dto.getPassword() itself.
        String s = PasswordUtils.buildPassword(dto.getPassword());
        QueryWrapper<DmMobileUser> wrapper1 = new QueryWrapper<>();
        // The duplicate check only sees non-deleted rows, so an account name held by a deleted row
        // can be registered again.
        wrapper1.eq("is_deleted", 0);
        wrapper1.eq("account", dto.getAccount());
        DmMobileUser account = dmMobileUserService.getOne(wrapper1);
        if (account != null) {
            throw new ApiException("账号已存在");
        }

        DmMobileUser mobileUser = new DmMobileUser();
        mobileUser.setAccount(dto.getAccount());
        mobileUser.setPassword(s);
        // New users are always typed "international". userTypeId and status stay unset until the
        // international info update fills them.
        mobileUser.setUserType("international");
        dmMobileUserService.save(mobileUser);
        return ApiResp.respOK("注册成功");
    }

    @GetMapping("/mobile/info")
    public ApiResp<DmMobileUser> mobileInfo() {
        String mobileUserId = TokenParse.parse().getId();
        DmMobileUser byId = dmMobileUserService.getById(mobileUserId);
        // The password is cleared on the loaded object so it is left out of the response; the
        // change is not saved.
        byId.setPassword(null);
        return ApiResp.respOK(byId);
    }

    @PostMapping("/international/info/update")
    public ApiResp<String> graduateInfoUpdate(@Valid @RequestBody MobileStudentDTO dto) {

        // Type is forced to 4 whatever the client sent.
        dto.setType(4);
        String mobileUserId = TokenParse.parse().getId();
        DmMobileUser mobileUser = dmMobileUserService.getById(mobileUserId);
        if (mobileUser == null) {
            throw new ApiException("用户不存在");
        }

        // A linked user gets the existing student id, so saveOrUpdate below updates that row; an
        // unlinked user gets null, which makes it insert. A non-numeric userTypeId makes
        // Integer.valueOf throw.
        if (StrUtil.isNotEmpty(mobileUser.getUserTypeId())) {
            dto.setId(Integer.valueOf(mobileUser.getUserTypeId()));
        } else {
            dto.setId(null);
        }

        // Rejects a student number already held by another live student. With id 12 and number
        // "S001", a match on row 12 is excluded by the id condition, while a match on row 15
        // throws. Empty numbers are excluded by the ne condition and never count as duplicates.
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("is_deleted", 0);
        wrapper.eq("student_number", dto.getStudentNumber());
        wrapper.ne("student_number", "");
        wrapper.isNotNull("student_number");
        if (ObjectUtil.isNotEmpty(dto.getId())) {
            wrapper.ne("id", dto.getId());
        }
        // "limit 1" keeps getOne to a single row even when several students share the value.
        wrapper.last("limit 1");
        DmModeStudent byId = dmModeStudentService.getOne(wrapper);
        if (ObjectUtil.isNotEmpty(byId)) {
            throw new ApiException("该学号已存在");
        }

        // Same duplicate rule as above, applied to the passport number.
        wrapper = new QueryWrapper<>();
        wrapper.eq("is_deleted", 0);
        wrapper.eq("passport_number", dto.getPassportNumber());
        wrapper.ne("passport_number", "");
        wrapper.isNotNull("passport_number");
        if (ObjectUtil.isNotEmpty(dto.getId())) {
            wrapper.ne("id", dto.getId());
        }
        wrapper.last("limit 1");
        byId = dmModeStudentService.getOne(wrapper);
        if (ObjectUtil.isNotEmpty(byId)) {
            throw new ApiException("该护照已存在");
        }

        // copyProperties builds a new entity from the matching DTO fields. After an insert,
        // saveOrUpdate leaves the generated id on the entity, which the next step reads.
        DmModeStudent student = BeanUtil.copyProperties(dto, DmModeStudent.class);
        dmModeStudentService.saveOrUpdate(student);

        // Links the mobile user to the student by storing the id as text, e.g. 37 becomes "37".
        // Name and counselor are copied so the user row mirrors the student.
        mobileUser.setUserTypeId(student.getId() + "");
        mobileUser.setUserName(student.getName());
        mobileUser.setManagerId(student.getCounselorId());

        // A user already at "success" keeps it. Otherwise only a register_need_review value of "0"
        // approves at once, and any other value sets "wait".
        if (!Objects.equals(mobileUser.getStatus(), "success")) {
            BaseSystemConfig config = systemConfigService.getConfigOne("register_need_review", "1");
            if ("0".equals(config.getConfigVal())) {
                mobileUser.setStatus("success");
            } else {
                mobileUser.setStatus("wait");
            }

        }

        dmMobileUserService.updateById(mobileUser);
        return ApiResp.respOK("修改成功");
    }

    @GetMapping("/international/info")
    public ApiResp<StudentVo> graduateInfo() {
        // A missing or unlinked user gets an empty StudentVo rather than an error.
        String mobileUserId = TokenParse.parse().getId();
        DmMobileUser mobileUser = dmMobileUserService.getById(mobileUserId);
        if (mobileUser == null || StrUtil.isBlank(mobileUser.getUserTypeId())) {
            return ApiResp.respOK(new StudentVo());
        }
        // Goes through studentInfo(String), so the counselor restriction and the student query
        // below apply to the linked id.
        return ApiResp.respOK(studentInfo(mobileUser.getUserTypeId()).getData());
    }

    @GetMapping("/doorman/info")
    public ApiResp<ManagerListVo> doormanInfo() {
        // Unlike managerInfo, the manager id comes from the mobile user's userTypeId, not from the
        // token id.
        String mobileUserId = TokenParse.parse().getId();
        DmMobileUser mobileUser = dmMobileUserService.getById(mobileUserId);
        String userId = mobileUser.getUserTypeId();
        String environmentType = TokenParse.parse().getEnvironmentType();

        // The query only runs for the "mobile-doorman" environment; any other type falls through
        // to the exception.
        if ("mobile-doorman".equals(environmentType)) {
            QueryWrapper<AuthManager> wrapper = new QueryWrapper<>();
            wrapper.eq("am.is_deleted", 0);
            wrapper.eq("am.id", userId);
            wrapper.groupBy("am.id");
            wrapper.orderByDesc("am.create_time");

            PageDTO pageDTO = new PageDTO();
            Page<ManagerListVo> list = managerMapper.list(pageDTO.pageObj(), wrapper);

            List<ManagerListVo> records = list.getRecords();
            for (ManagerListVo record : records) {
                record.setRoleIds(authManagerRoleMapper.list(record.getId()));
                record.setLouIds(authManagerRoleMapper.louIds(record.getId()));
            }

            return ApiResp.respOK(list.getRecords().get(0));
        }

        throw new ApiException("不支持查询");
    }

    /**
     * Same as doormanInfo but for "mobile-counselor". It fills college ids instead of lou ids.
     */
    @GetMapping("/counselor/info")
    public ApiResp<ManagerListVo> counselorInfo() {
        String mobileUserId = TokenParse.parse().getId();
        DmMobileUser mobileUser = dmMobileUserService.getById(mobileUserId);
        String userId = mobileUser.getUserTypeId();
        String environmentType = TokenParse.parse().getEnvironmentType();

        if ("mobile-counselor".equals(environmentType)) {
            QueryWrapper<AuthManager> wrapper = new QueryWrapper<>();
            wrapper.eq("am.is_deleted", 0);
            wrapper.eq("am.id", userId);
            wrapper.groupBy("am.id");
            wrapper.orderByDesc("am.create_time");

            PageDTO pageDTO = new PageDTO();
            Page<ManagerListVo> list = managerMapper.list(pageDTO.pageObj(), wrapper);

            List<ManagerListVo> records = list.getRecords();
            for (ManagerListVo record : records) {
                record.setRoleIds(authManagerRoleMapper.list(record.getId()));
                record.setCollegeIds(authManageCollegeMapper.collegeIds(record.getId()));
            }
            return ApiResp.respOK(list.getRecords().get(0));
        }

        throw new ApiException("不支持查询");
    }

    /**
     * studentId comes from the request parameter or from graduateInfo.
     */
    @GetMapping("/student/info/byId")
    public ApiResp<StudentVo> studentInfo(String studentId) {
        // A freshly built DTO leaves every optional filter empty, so only the fixed conditions and
        // the id below take effect.
        StudentPageDTO dto = new StudentPageDTO();

        // A counselor may only see their own students. The counselor id starts as the token id and
        // is replaced by the mobile user's userTypeId when a mobile user resolves from the token.
        // A student outside that list gets an empty StudentVo.
        boolean isCounselor = CounselorUtil.isCounselor();
        if (isCounselor) {
            String userId = TokenParse.parse().getId();
            DmMobileUser byId = dmMobileUserService.getByMobileToken();
            if (byId != null) {
                userId = byId.getUserTypeId();
            }
            List<String> studentIds = dmModeStudentService.getBaseMapper().getStudentIdsByCounselorId(userId);
            if (!studentIds.contains(studentId)) {
                return ApiResp.respOK(new StudentVo());
            }
        }

        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("dms.is_deleted", 0);
        // Students with any classification_id are excluded, so such an id yields an empty
        // StudentVo.
        wrapper.isNull("dms.classification_id");
        wrapper.eq(StrUtil.isNotEmpty(dto.getState()), "dms.state", dto.getState());
        wrapper.eq(StrUtil.isNotEmpty(dto.getAssignId()), "dms.specialty_id", dto.getAssignId());
        wrapper.eq(StrUtil.isNotEmpty(dto.getCollegeId()), "dms.college_id", dto.getCollegeId());
        wrapper.eq(StrUtil.isNotEmpty(dto.getCampusId()), "dms.campus_id", dto.getCampusId());
        wrapper.eq(StrUtil.isNotEmpty(dto.getSex()), "dms.sex", dto.getSex());
        // With the condition false, and() adds nothing, just like the conditional eq calls.
        wrapper.and(StrUtil.isNotEmpty(dto.getEq()), e -> e.eq("dms.state", 0).or().eq("dms.state", 2));
        wrapper.eq(StrUtil.isNotEmpty(dto.getSelectLouId()), "dmd.lou_id", dto.getSelectLouId());
        wrapper.eq("dms.id", studentId);

        Page<StudentVo> pageObj = dto.pageObj();
        // pageList must supply the "dms" and "dmd" aliases that these conditions use.
        List<StudentVo> list = dmModeStudentService.getBaseMapper().pageList(pageObj, wrapper);

        if (list.isEmpty()) return ApiResp.respOK(new StudentVo());

        // Native language is read from the entity and set only on the first element, the one that
        // is returned.
        DmModeStudent studentEntity = dmModeStudentService.getById(studentId);
        if (studentEntity != null) {
            list.get(0).setNativeLanguage(studentEntity.getNativeLanguage());
        }
        for (StudentVo student : list) {
            if (StrUtil.isNotEmpty(student.getEducationalSystem())) {
                // A one-character value gets "年" appended, e.g. "4" becomes "4年"; longer values
                // are left as they are.
                if (student.getEducationalSystem().length() == 1) {
                    student.setEducationalSystem(student.getEducationalSystem() + "年");
                }
            }
            // The position of the previous room in the recent dorm list depends on state: state 0
            // takes the first entry and state 1 takes the second, and only when the list is long
            // enough.
            List<VDorm> recendVDormList = studentDormChangeService.getBaseMapper().getRecendVDormList(student.getId());
            // 如果是pending.则第一个为原寝室，如果是入住，则第二个是原寝室信息
            if (student.getState() == 0 && !recendVDormList.isEmpty()) {
                student.setOldRoom(recendVDormList.get(0));
            }

            if (student.getState() == 1 && recendVDormList.size() > 1) {
                student.setOldRoom(recendVDormList.get(1));
            }
        }
        // The list is non-empty at this point, so get(0) returns the single matching student.
        pageObj.setRecords(list);
        return ApiResp.respOK(pageObj.getRecords().get(0));
    }

}
