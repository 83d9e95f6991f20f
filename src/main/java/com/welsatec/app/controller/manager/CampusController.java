/*
 * Serves the /campus endpoints for campus records and dormitory areas. It covers campus paging,
 * create or update and deletion, along with a list of all non-deleted areas. It also lists the
 * areas visible to the current account, choosing between two mapper queries depending on whether
 * that account holds role 40. Its count endpoints build dashboard figures from the campus,
 * building, room, bed and student services, reached through the campus service's getters.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeDormMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.vo.campus.CamPusVo;
import com.welsatec.app.pojos.vo.campus.CountNameVo;
import com.welsatec.app.pojos.vo.user.GetCount;
import com.welsatec.app.service.AuthManagerRoleService;
import com.welsatec.app.service.DmMobileUserService;
import com.welsatec.app.service.DmModeDormService;
import com.welsatec.app.service.DmModeSchoolCampusService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 校区信息 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/campus")
public class CampusController {
    @Autowired
    DmModeSchoolCampusService dmModeSchoolCampusService;
    /**
     * Used for the bed-level count and for the per-area statistics.
     */
    @Autowired
    DmModeDormService dormService;

    /**
     * Used only to check whether the resolved user holds role 40.
     */
    @Autowired
    private AuthManagerRoleService authManagerRoleService;

    /**
     * Used to resolve a user from a mobile token, if one is present.
     */
    @Autowired
    private DmMobileUserService dmMobileUserService;


    /**
     * 校区管理分页展示
     *
     * @param dto 分页
     */
    @GetMapping("/page")
    public ApiResp<List<DmModeSchoolCampus>> page(PageDTO dto) {
        QueryWrapper<DmModeSchoolCampus> queryWrapper = new QueryWrapper<>();
        dto.doOrder(queryWrapper);
        // The keyword from the DTO is matched against the name column.
        dto.likeColumns(queryWrapper, new String[]{"name"});
        Page<DmModeSchoolCampus> page = dto.pageObj();
        dmModeSchoolCampusService.page(page, queryWrapper);
        return ApiResp.respOK(page);
    }

    @GetMapping("/area/page")
    public ApiResp<List<DmModeDormArea>> list() {
        // Returns every non-deleted area with no paging, despite the path.
        QueryWrapper<DmModeDormArea> wrapper = new QueryWrapper<>();
        wrapper.eq("is_deleted", 0);
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeDormAreaMapper().selectList(wrapper));
    }

    /**
     * 获取当前账号控制公寓列表
     * 辅导员角色单独查询
     */
    @GetMapping("/role/manager/area/page")
    public ApiResp<List<DmModeDormArea>> listArea() {
        // The token's id is the default. When a mobile user is found, its userTypeId replaces it,
        // so the role check and area queries use the linked account's id.
        String userId = TokenParse.parse().getId();
        DmMobileUser byId = dmMobileUserService.getByMobileToken();
        if (byId != null) {
            userId = byId.getUserTypeId();
        }
        // Any non-deleted row with role_id 40 for this user sends the lookup through
        // getInstructorList instead of getList.
        List<AuthManagerRole> authManagerRole = authManagerRoleService.list(new QueryWrapper<AuthManagerRole>()
                .eq("manager_id", userId)
                .eq("is_deleted", 0)
                .eq("role_id", 40)
        );

        boolean isInstructor = !authManagerRole.isEmpty();

        List<DmModeDormArea> list;
        if (isInstructor) {
            list = dmModeSchoolCampusService.getDmModeDormAreaMapper().getInstructorList(userId);
        } else {
            list = dmModeSchoolCampusService.getDmModeDormAreaMapper().getList(userId);
        }

        return ApiResp.respOK(list);
    }


    /**
     * 编辑查看校区
     *
     * @param dto 添加或者更新校区信息
     */
    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "校区管理", subject = "校区", insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody DmModeSchoolCampus dto) {
        // The request body is bound straight to the entity; saveOrUpdate inserts or updates by id,
        // and the id is returned.
        dmModeSchoolCampusService.saveOrUpdate(dto);
        return ApiResp.respOK(dto.getId());
    }

    /**
     * 单个删除校区
     *
     * @param dto 根据id删除
     */
    @PostMapping("/deleted")
    @OperationLog(title = "校区管理", subject = "删除校区{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody IdDTO dto) {
        // The id is wrapped in a list so single and batch deletion share deletedAllByIds.
        dmModeSchoolCampusService.deletedAllByIds(CollUtil.newArrayList(dto.getId()));
        return ApiResp.respOK("");
    }

    /**
     * 批量删除校区
     *
     * @param dto 根据id删除
     */
    @PostMapping("/deletedByIds")
    @OperationLog(title = "校区管理", subject = "批量删除{ids}")
    public ApiResp<Object> deletedByIds(@Valid @RequestBody IdsDTO dto) {
        dmModeSchoolCampusService.deletedAllByIds(dto.getIds());
        return ApiResp.respOK("");
    }

    @GetMapping("/count")
    @TokenIgnore
    public ApiResp<List<Object>> getCount(IdDTO dto) {
        // The response holds five entries in a fixed order: the getCountName results for campus,
        // building and bed, the room figure from getCountNameWithZeroDorm in third place, and a
        // fifth entry built below. The client presumably reads them by position.
        List<Object> list = new ArrayList<>();
        list.add(dmModeSchoolCampusService.getCountName(dto.getId()));
        list.add(dmModeSchoolCampusService.getDmModeDormLouService().getCountName(dto.getId()));
        list.add(dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().getCountNameWithZeroDorm(dto.getId()));
        list.add(dormService.getCountName(dto.getId()));

        // The fifth entry pairs getYrzCount from the student mapper's per-campus query with the
        // label 已入住.
        GetCount count = dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getBaseMapper().getCountByCampusId(dto.getId());
        list.add(new CountNameVo(count.getYrzCount(),"已入住"));
        return ApiResp.respOK(list);
    }


    @GetMapping("/get/count")
    @TokenIgnore
    public ApiResp<List<CamPusVo>> getCamPus(IdDTO dto) {
        // The campus summaries for the given id are built entirely in the service.
        return ApiResp.respOK(dmModeSchoolCampusService.getCamPus(dto.getId()));
    }


    @GetMapping("/area/count")
    @TokenIgnore
    public ApiResp<List<Map<String, Object>>> areaCount(String type) {
        // The mapper's rows are returned as raw column-to-value maps, filtered by the type
        // parameter.
        List<Map<String, Object>> map = dormService.getBaseMapper().areaCount(type);
        return ApiResp.respOK(map);
    }

}
