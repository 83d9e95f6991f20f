/*
 * Serves the audit of mobile users by counselors and super admins: listing users for audit,
 * deciding an audit, and editing the linked student record before a decision. Each public
 * operation reads the current token through TokenParse and CounselorUtil. For a mobile-counselor
 * token it swaps the token id for the user_type_id on that counselor's own mobile record, so
 * ownership is compared against a user's managerId as a manager id. A user moves from "wait" to
 * "success" or "refuse" once, and auditEdit only works while the user is still "wait".
 */
package com.welsatec.app.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmMobileUserMapper;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dto.ops.MobileUserAuditDTO;
import com.welsatec.app.pojos.dto.ops.MobileUserAuditPageDTO;
import com.welsatec.app.pojos.dto.ops.MobileUserStudentEditDTO;
import com.welsatec.app.pojos.vo.DmMobileUserVo;
import com.welsatec.app.utils.CounselorUtil;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.TokenParse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DmMobileUserService extends ServiceImpl<DmMobileUserMapper, DmMobileUser> {

    /**
     * Used directly only for the custom audit list query; plain by-id reads and updates go through
     * the inherited ServiceImpl methods.
     */
    @Autowired
    private DmMobileUserMapper dmMobileUserMapper;

    /**
     * Loads and saves the student record that a mobile user's userTypeId points to, inside
     * auditEdit's transaction.
     */
    @Autowired
    private DmModeStudentService studentService;

    /**
     * The mobile account behind the current token; null unless it is a mobile token (mobile-...), since a
     * manager's or student's token id is no mobile account id.
     */
    public DmMobileUser getByMobileToken() {
        return StrUtil.startWith(TokenParse.parse().getEnvironmentType(), "mobile-") ? this.getById(TokenParse.parse().getId()) : null;
    }

    /**
     * 分页查询留学生移动用户审核列表
     * 管理员：不限定辅导员
     * 辅导员：查询自己名下的学生
     */
    public Page<DmMobileUserVo> pageAuditList(MobileUserAuditPageDTO dto) {
        // Both flags are read because a caller may hold either role; when both hold, the admin
        // branch below wins and the counselor id is cleared.
        boolean isAdmin = CounselorUtil.isSuperAdmin();
        boolean isCounselor = CounselorUtil.isCounselor();

        // 权限校验
        if (!isCounselor && !isAdmin) {
            throw new ApiException("只有辅导员才能执行此操作");
        }

        // 获取当前登录用户ID
        String counselorId = TokenParse.parse().getId();

        // 管理员传空ID，移动端辅导员使用其管理员id（user_type_id）
        if (isAdmin) {
            // For admins the mapper receives this empty id, while the status filter from the dto
            // is passed unchanged.
            counselorId = "";
        } else if ("mobile-counselor".equals(TokenParse.parse().getEnvironmentType())) {
            // A mobile-side counselor logs in with a mobile user id, so the id is swapped for the
            // manager id (user_type_id) on that mobile user's record; if the record is missing or
            // it is blank, the token id is kept.
            DmMobileUser counselor = this.getById(counselorId);
            if (counselor != null && StrUtil.isNotBlank(counselor.getUserTypeId())) {
                counselorId = counselor.getUserTypeId();
            }
        }

        // 分页查询
        Page<DmMobileUserVo> page = dto.pageObj();
        // The page object is handed to the mapper so the query can be paged, and the returned list
        // is then set as that page's records.
        List<DmMobileUserVo> records = dmMobileUserMapper.pageAuditList(page, counselorId, dto.getStatus());
        page.setRecords(records);

        return page;
    }

    /**
     * 审核留学生移动用户
     */
    public void audit(MobileUserAuditDTO dto) {
        // 身份校验：只有辅导员才能审核
        if (!CounselorUtil.isCounselor() && !CounselorUtil.isSuperAdmin()) {
            throw new ApiException("只有辅导员才能执行此操作");
        }

        // 获取当前登录辅导员ID
        String counselorId = TokenParse.parse().getId();

        // 管理员使用空ID，移动端辅导员使用其管理员id（user_type_id）
        if (CounselorUtil.isSuperAdmin()) {
            counselorId = "";
        } else if ("mobile-counselor".equals(TokenParse.parse().getEnvironmentType())) {
            DmMobileUser counselor = this.getById(counselorId);
            if (counselor != null && StrUtil.isNotBlank(counselor.getUserTypeId())) {
                counselorId = counselor.getUserTypeId();
            }
        }

        // 校验审核状态
        if (!"success".equals(dto.getAuditStatus()) && !"refuse".equals(dto.getAuditStatus())) {
            throw new ApiException("审核结果只能是success或refuse");
        }

        // 拒绝时校验拒绝原因
        if ("refuse".equals(dto.getAuditStatus()) && StrUtil.isEmpty(dto.getRefuseReason())) {
            throw new ApiException("拒绝时必须填写原因");
        }

        // 查询用户
        DmMobileUser user = this.getById(dto.getMobileUserId());
        if (user == null) {
            throw new ApiException("用户不存在");
        }

        // 校验权限：只能审核自己名下的学生
        if (!CounselorUtil.isSuperAdmin() && !counselorId.equals(user.getManagerId())) {
            throw new ApiException("无权审核该用户");
        }

        // 校验状态：只有待审核的用户才能审核
        if (!"wait".equals(user.getStatus())) {
            throw new ApiException("该用户已审核，无法重复审核");
        }

        // 更新用户状态
        user.setStatus(dto.getAuditStatus());
        user.setRefuseReason(dto.getRefuseReason());
        this.updateById(user);
    }

    /**
     * 审核编辑留学移动用户学生信息
     */
    @Transactional(rollbackFor = Exception.class)
    public void auditEdit(MobileUserStudentEditDTO dto) {
        // 权限校验：只有辅导员才能执行
        if (!CounselorUtil.isCounselor() && !CounselorUtil.isSuperAdmin()) {
            throw new ApiException("只有辅导员才能执行此操作");
        }

        // 获取当前登录辅导员ID
        String counselorId = TokenParse.parse().getId();

        // 非管理员的移动端辅导员使用其管理员id（user_type_id）
        if (!CounselorUtil.isSuperAdmin() && "mobile-counselor".equals(TokenParse.parse().getEnvironmentType())) {
            DmMobileUser counselor = this.getById(counselorId);
            if (counselor != null && StrUtil.isNotBlank(counselor.getUserTypeId())) {
                counselorId = counselor.getUserTypeId();
            }
        }

        // 查询用户
        DmMobileUser user = this.getById(dto.getMobileUserId());
        if (user == null) {
            throw new ApiException("用户不存在");
        }

        // 校验权限：只能编辑自己名下的学生
        if (!CounselorUtil.isSuperAdmin() && !counselorId.equals(user.getManagerId())) {
            throw new ApiException("无权编辑该用户");
        }

        // 校验状态：只有待审核的用户才能编辑
        if (!"wait".equals(user.getStatus())) {
            throw new ApiException("该用户已审核，无法编辑");
        }

        // 查询学生信息
        DmModeStudent student = studentService.getById(user.getUserTypeId());
        if (student == null) {
            throw new ApiException("学生信息不存在");
        }

        // 更新学生信息（只更新非空字段）
        if (StrUtil.isNotEmpty(dto.getName())) {
            student.setName(dto.getName());
        }
        if (dto.getSex() != null) {
            student.setSex(dto.getSex());
        }
        if (StrUtil.isNotEmpty(dto.getStudentNumber())) {
            student.setStudentNumber(dto.getStudentNumber());
        }
        if (dto.getCollegeId() != null) {
            student.setCollegeId(dto.getCollegeId());
        }
        if (dto.getSpecialtyId() != null) {
            student.setSpecialtyId(dto.getSpecialtyId());
        }
        if (StrUtil.isNotEmpty(dto.getGrade())) {
            student.setGrade(dto.getGrade());
        }
        if (StrUtil.isNotEmpty(dto.getClassGrade())) {
            student.setClassGrade(dto.getClassGrade());
        }
        if (StrUtil.isNotEmpty(dto.getPhone())) {
            student.setPhone(dto.getPhone());
        }
        if (dto.getType() != null) {
            student.setType(dto.getType());
        }
        if (StrUtil.isNotEmpty(dto.getEducationalSystem())) {
            student.setEducationalSystem(dto.getEducationalSystem());
        }
        if (StrUtil.isNotEmpty(dto.getAdmissionYear())) {
            student.setAdmissionYear(dto.getAdmissionYear());
        }
        if (StrUtil.isNotEmpty(dto.getNationality())) {
            student.setNationality(dto.getNationality());
        }
        if (StrUtil.isNotEmpty(dto.getPassportNumber())) {
            student.setPassportNumber(dto.getPassportNumber());
        }
        if (StrUtil.isNotEmpty(dto.getScholarshipType())) {
            student.setScholarshipType(dto.getScholarshipType());
        }
        if (dto.getScholarshipAmount() != null) {
            student.setScholarshipAmount(dto.getScholarshipAmount());
        }
        if (StrUtil.isNotEmpty(dto.getNativeLanguage())) {
            student.setNativeLanguage(dto.getNativeLanguage());
        }

        // 保存学生信息
        studentService.updateById(student);
    }
}
