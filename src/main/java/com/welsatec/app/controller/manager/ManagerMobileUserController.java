/*
 * Provides admin endpoints for DmMobileUser accounts: a keyword-filtered list, deletion, and a
 * save that rejects a duplicate account and hashes any supplied password. Two manager lists differ
 * only in the arId they fix before calling managerRoleService.managerList. The audit list, audit
 * submit and student edit endpoints validate the request and delegate entirely to
 * DmMobileUserService.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dto.DmMobileUserDTO;
import com.welsatec.app.pojos.dto.ops.ManagerListDTO;
import com.welsatec.app.pojos.dto.ops.MobileUserAuditDTO;
import com.welsatec.app.pojos.dto.ops.MobileUserAuditPageDTO;
import com.welsatec.app.pojos.dto.ops.MobileUserStudentEditDTO;
import com.welsatec.app.pojos.vo.DmMobileUserVo;
import com.welsatec.app.pojos.vo.ops.ManagerListVo;
import com.welsatec.app.service.AuthManagerRoleService;
import com.welsatec.app.service.DmMobileUserService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;
import com.kepai.base.utils.PasswordUtils;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager/mobile/user")
public class ManagerMobileUserController {

    @Autowired
    AuthManagerRoleService managerRoleService;

    @Autowired
    private DmMobileUserService dmMobileUserService;

    // 学生名单
    @GetMapping("/page")
    public ApiResp<List<DmMobileUserVo>> userList(PageDTO dto){
        // The like on account is added only when the keyword is non-empty. Only non-deleted users
        // are listed, oldest first.
        Page<DmMobileUser> page = dmMobileUserService.page(dto.pageObj(), new QueryWrapper<DmMobileUser>().eq("is_deleted", 0)
                .like(StrUtil.isNotEmpty(dto.getKeyword()), "account", dto.getKeyword())
                .orderByAsc("create_time"));
        List<DmMobileUser> records = page.getRecords();
        // Page entities are copied field by field into DmMobileUserVo. The response carries this
        // list.
        List<DmMobileUserVo> dmMobileUserVos = BeanUtil.copyToList(records, DmMobileUserVo.class);
        return ApiResp.respOK(dmMobileUserVos);
    }

    @PostMapping("/delete")
    public ApiResp<String> delete(@RequestBody @Valid IdDTO dto){
        dmMobileUserService.removeById(dto.getId());
        return ApiResp.respOK("");
    }

    @PostMapping("/save")
    public ApiResp<String> save(@RequestBody @Valid DmMobileUserDTO dto){
        // Looks for another non-deleted user with the same account. On an update, notIn excludes
        // the record's own id, so keeping one's own account is not a clash. LIMIT 1 keeps getOne
        // from failing when several rows match.
        DmMobileUser user = dmMobileUserService.getOne(new QueryWrapper<DmMobileUser>()
                .eq("is_deleted", 0)
                .eq("account",dto.getAccount())
                .notIn(StrUtil.isNotBlank(dto.getId()),"id",dto.getId())
                .last("LIMIT 1"));
        // The duplicate check throws before any write happens.
        if(ObjectUtil.isNotNull(user)){
            throw new ApiException("账号重复");
        }
        // A blank password is dropped on an update, so the stored one is kept; a non-blank one is
        // hashed before it is copied onto the entity.
        if (StrUtil.isNotBlank(dto.getPassword())){
            dto.setPassword(PasswordUtils.buildPassword(dto.getPassword()));
        } else if (StrUtil.isNotBlank(dto.getId())) {
            dto.setPassword(null);
        }
        // For a new user with a blank password, neither branch above runs, so the value is copied
        // unchanged.
        DmMobileUser dmMobileUser = BeanUtil.copyProperties(dto, DmMobileUser.class);
        dmMobileUserService.saveOrUpdate(dmMobileUser);
        return ApiResp.respOK("");
    }

    @GetMapping("/doorman/page")
    public ApiResp<List<ManagerListVo>> doormanList(ManagerListDTO dto){
        // The arId is fixed here, overriding any value the client sent. The counselor list differs
        // only in this value.
        dto.setArId("41");
        return ApiResp.respOK(managerRoleService.managerList(dto));
    }

    @GetMapping("/counselor/page")
    public ApiResp<List<ManagerListVo>> counselorList(ManagerListDTO dto){
        dto.setArId("40");
        return ApiResp.respOK(managerRoleService.managerList(dto));
    }

    /**
     * 学生审核列表
     */
    @GetMapping("/audit/page")
    public ApiResp<List<DmMobileUserVo>> auditPage(MobileUserAuditPageDTO dto) {
        // Paging and filtering for the audit list happen entirely in the service.
        Page<DmMobileUserVo> page = dmMobileUserService.pageAuditList(dto);
        return ApiResp.respOK(page);
    }

    /**
     * 提交审核（通过或不通过）
     */
    @PostMapping("/audit")
    public ApiResp<String> audit(@RequestBody @Valid MobileUserAuditDTO dto) {
        // The fixed success message is returned only when audit returns without throwing.
        dmMobileUserService.audit(dto);
        return ApiResp.respOK("审核成功");
    }

    /**
     * 编辑学生信息
     */
    @PostMapping("/audit/edit")
    public ApiResp<String> auditEdit(@RequestBody @Valid MobileUserStudentEditDTO dto) {
        // As with audit, any failure must surface from the service as an exception for the success
        // text to be skipped.
        dmMobileUserService.auditEdit(dto);
        return ApiResp.respOK("编辑成功");
    }
}
