/*
 * Provides admin HTTP endpoints under /manager/mobile/user to list, save, delete and audit mobile
 * users, and to list managers filtered by a fixed arId. Each request goes straight to
 * DmMobileUserService or AuthManagerRoleService. The controller itself adds only the query
 * conditions, a duplicate-account check and password hashing before a save. No state is kept
 * between calls beyond the injected services.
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

    @GetMapping("/page")
    public ApiResp<List<DmMobileUserVo>> userList(PageDTO dto) {
        // Only rows with is_deleted = 0 are listed, oldest first. The account LIKE filter is added
        // only when a keyword is given, so an empty keyword lists every such row.
        Page<DmMobileUser> page = dmMobileUserService.page(
                dto.pageObj(),
                new QueryWrapper<DmMobileUser>()
                        .eq("is_deleted", 0)
                        .like(StrUtil.isNotEmpty(dto.getKeyword()), "account", dto.getKeyword())
                        .orderByAsc("create_time")
        );
        // Only the current page's records are copied into view objects and returned; the page
        // total is not passed on.
        List<DmMobileUser> records = page.getRecords();
        List<DmMobileUserVo> dmMobileUserVos = BeanUtil.copyToList(records, DmMobileUserVo.class);
        return ApiResp.respOK(dmMobileUserVos);
    }

    @PostMapping("/delete")
    public ApiResp<String> delete(@RequestBody @Valid IdDTO dto) {
        dmMobileUserService.removeById(dto.getId());
        return ApiResp.respOK("");
    }

    @PostMapping("/save")
    public ApiResp<String> save(@RequestBody @Valid DmMobileUserDTO dto) {
        // Looks for another live row with the same account. On an update the record's own id is
        // excluded, so saving id 5 with its unchanged account a01 finds nothing. Creating a new
        // a01 would find id 5 and be rejected. LIMIT 1 keeps getOne from failing when several rows
        // match.
        DmMobileUser user = dmMobileUserService.getOne(
                new QueryWrapper<DmMobileUser>()
                        .eq("is_deleted", 0)
                        .eq("account", dto.getAccount())
                        .notIn(StrUtil.isNotBlank(dto.getId()), "id", dto.getId())
                        .last("LIMIT 1")
        );
        if ( ObjectUtil.isNotNull(user)){
            throw new ApiException("账号重复");
        }
        // A blank password is dropped on an update, so the stored one is kept; a non-blank one is
        // hashed before it is copied onto the entity.
        if ( StrUtil.isNotBlank(dto.getPassword())){
            dto.setPassword(PasswordUtils.buildPassword(dto.getPassword()));
        } else if (StrUtil.isNotBlank(dto.getId())) {
            dto.setPassword(null);
        }
        DmMobileUser dmMobileUser = BeanUtil.copyProperties(dto, DmMobileUser.class);
        // With no id this inserts. With an id, MyBatis-Plus updates that row, or inserts it if it
        // no longer exists.
        dmMobileUserService.saveOrUpdate(dmMobileUser);
        return ApiResp.respOK("");
    }

    @GetMapping("/doorman/page")
    public ApiResp<List<ManagerListVo>> doormanList(ManagerListDTO dto) {
        // Any arId sent by the client is overwritten, so each of these two endpoints can only list
        // managers for its own fixed value.
        dto.setArId("41");
        return ApiResp.respOK(managerRoleService.managerList(dto));
    }

    @GetMapping("/counselor/page")
    public ApiResp<List<ManagerListVo>> counselorList(ManagerListDTO dto) {
        dto.setArId("40");
        return ApiResp.respOK(managerRoleService.managerList(dto));
    }

    /**
     * 移动端用户审核分页列表
     */
    @GetMapping("/audit/page")
    public ApiResp<List<DmMobileUserVo>> auditPage(MobileUserAuditPageDTO dto) {
        // Filtering and paging for the audit list are done entirely in the service.
        Page<DmMobileUserVo> page = dmMobileUserService.pageAuditList(dto);
        return ApiResp.respOK(page);
    }

    @PostMapping("/audit")
    public ApiResp<String> audit(@RequestBody @Valid MobileUserAuditDTO dto) {
        // The success message is returned only if the service's audit completes without throwing.
        dmMobileUserService.audit(dto);
        return ApiResp.respOK("审核成功");
    }
}
