/*
 * REST endpoints under /housemaster for managing dormitory housemasters, each passing its request
 * to DmModeHousemasterService and wrapping the result in ApiResp. Write endpoints take JSON bodies
 * checked with @Valid and are recorded through @OperationLog, while read endpoints bind query
 * parameters.
 */
package com.welsatec.app.controller.manager;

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

    @Autowired
    DmModeHousemasterService dmModeHousemasterService;

    /**
     * Description: 宿管分页
     */
    @GetMapping("/page")
    public ApiResp<List<PageHousemasterVo>> pageHousemaster(PageDTO dto) {
        // Paging settings arrive as query parameters bound into PageDTO, and the service's list is
        // returned unchanged as the response data.
        return ApiResp.respOK(dmModeHousemasterService.pageHousemaster(dto));
    }

    /**
     * Description: 删除宿管
     */
    @PostMapping("/del")
    @OperationLog(title = "宿管管理", subject = "删除宿管")
    public ApiResp<String> delHousemaster(@Valid @RequestBody IdDTO dto) {
        dmModeHousemasterService.delHousemaster(dto);
        // Deletion produces no data, so an empty string is sent as the success payload.
        return ApiResp.respOK("");
    }

    /**
     * Description: 添加编辑宿管
     */
    @PostMapping("/edit")
    @OperationLog(title = "宿管管理", subject = "添加编辑宿管")
    public ApiResp<String> editHousemaster(@Valid @RequestBody EditHousemasterDTO dto) {
        dmModeHousemasterService.editHousemaster(dto);
        return ApiResp.respOK("");
    }

    /**
     * Description: 宿管楼栋详情
     */
    @GetMapping("/details/lou")
    public ApiResp<List<ListLouVo>> detailsHousemaster(@Valid IdDTO dto) {
        // The buildings come from the relationship service that the housemaster service exposes,
        // keyed by the id from the query string, which @Valid checks on IdDTO.
        return ApiResp.respOK(dmModeHousemasterService.getDmModeRelationshipLouService().listLou(dto.getId()));
    }

}
