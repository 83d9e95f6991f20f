/*
 * Serves admin HTTP endpoints for electricity fee records, with each one delegating to the
 * injected service and wrapping the result in an ApiResp success response. Listing filters by
 * application id, while saving and deleting are also recorded through the OperationLog annotation.
 */
package com.welsatec.app.controller.manager;

import com.welsatec.app.pojos.dao.DmElectricityFee;
import com.welsatec.app.pojos.dto.LongIdDTO;
import com.welsatec.app.service.DmElectricityFeeService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;

import java.util.List;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 管理员 - 电费登记控制器
 */
@RestController
@RequestMapping("/manager/electricityFee")
@RequiredArgsConstructor
public class DmElectricityFeeController {

    /**
     * Lombok injects this through its generated constructor for final fields; the controller keeps
     * no other state.
     */
    private final DmElectricityFeeService dmElectricityFeeService;

    /**
     * 查询入住申请的电费登记列表
     */
    @GetMapping("/list")
    public ApiResp<List<DmElectricityFee>> list(@Valid Integer applyId) {
        // applyId binds from the query string, so a request without it passes null here.
        List<DmElectricityFee> list = dmElectricityFeeService.listByApplyId(applyId);
        return ApiResp.respOK(list);
    }

    /**
     * 新增电费登记
     */
    @OperationLog(title = "电费登记", subject = "新增电费登记")
    @PostMapping("/save")
    public ApiResp<DmElectricityFee> save(@RequestBody DmElectricityFee feeForm) {
        // The response carries the record the service returns, not the submitted form.
        DmElectricityFee result = dmElectricityFeeService.addFee(feeForm);
        return ApiResp.respOK(result);
    }

    /**
     * 删除电费登记
     */
    @OperationLog(title = "电费登记", subject = "删除电费登记")
    @PostMapping("/delete")
    public ApiResp<String> delete(@RequestBody @Valid LongIdDTO idDTO) {
        // The Long id is narrowed with intValue, so an id outside the int range wraps to a
        // different number before reaching the service.
        dmElectricityFeeService.deleteFee(idDTO.getId().intValue());
        return ApiResp.respOK("");
    }
}
