/*
 * Delegates housemaster (宿管) admin requests to DmModeHousemasterService: paging, delete,
 * add-or-edit, and a lookup of the buildings a housemaster covers. Delete and edit also carry the
 * operation-log and YktUpdate annotations keyed on the request's id field.
 */
package com.welsatec.app.controller.manager;

import com.welsatec.app.config.ykt.YktUpdate;
import com.welsatec.app.pojos.dto.mode.EditHousemasterDTO;
import com.welsatec.app.pojos.vo.mode.ListLouVo;
import com.welsatec.app.pojos.vo.mode.PageHousemasterVo;
import com.welsatec.app.service.DmModeHousemasterService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/housemaster")
public class HousemasterController {
    /**
     * Besides housemaster CRUD, this service exposes the relationship service queried by the
     * building-permission endpoint.
     */
    @Autowired
    DmModeHousemasterService dmModeHousemasterService;

    @GetMapping("/page")
    public ApiResp<List<PageHousemasterVo>> pageHousemaster(PageDTO dto) {
        return ApiResp.respOK(dmModeHousemasterService.pageHousemaster(dto));
    }

    @PostMapping("/del")
    @OperationLog(title = "宿管管理", subject = "删除宿管")
    @YktUpdate(id = "id", type = "2")
    public ApiResp<String> delHousemaster(@Valid @RequestBody IdDTO dto) {
        // The whole IdDTO is passed to the service; delete and edit both return an empty string on
        // success.
        dmModeHousemasterService.delHousemaster(dto);
        return ApiResp.respOK("");
    }

    @PostMapping("/edit")
    @OperationLog(title = "宿管管理", subject = "添加编辑宿管")
    @YktUpdate(id = "id", type = "2")
    public ApiResp<String> editHousemaster(@Valid @RequestBody EditHousemasterDTO dto) {
        dmModeHousemasterService.editHousemaster(dto);
        return ApiResp.respOK("");
    }

    /**
     * 宿管的楼栋权限
     */
    @GetMapping("/details/lou")
    public ApiResp<List<ListLouVo>> detailsHousemaster(@Valid IdDTO dto) {
        // Looks up the buildings related to the given housemaster id through the relationship
        // service rather than the housemaster service itself.
        return ApiResp.respOK(dmModeHousemasterService.getDmModeRelationshipLouService().listLou(dto.getId()));
    }
}
