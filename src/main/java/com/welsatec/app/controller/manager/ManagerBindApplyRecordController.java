/*
 * Serves the admin side of door-lock bind applications under /manager/door/lock/apply: handling
 * one application, paging and viewing records, and deleting a batch. Paging builds a query over
 * the stored records, while handling and deletion are delegated to DmBindApplyRecordService.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.pojos.dao.DmBindApplyRecord;
import com.welsatec.app.pojos.dto.doorlock.BindApplyRecordHandleDTO;
import com.welsatec.app.pojos.dto.doorlock.BindApplyRecordPageDTO;
import com.welsatec.app.service.doorlock.DmBindApplyRecordService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager/door/lock/apply")
public class ManagerBindApplyRecordController {

    @Autowired
    private DmBindApplyRecordService recordService;


    @RequestMapping("/handle")
    public ApiResp<String> handleApplyRecord(@Valid @RequestBody BindApplyRecordHandleDTO dto){
        // Id, target status and failure reason go to the service together.
        recordService.handleApplyRecord(dto.getId(), dto.getStatus(), dto.getFailReason());

        return ApiResp.respOK("");
    }

    @RequestMapping("/page")
    public ApiResp<List<DmBindApplyRecord>> page(BindApplyRecordPageDTO dto){
        // Each filter is skipped when its value is empty: type must match exactly, phone is a
        // substring match, newest records come first.
        return ApiResp.respOK(recordService.page(dto.pageObj()
                , new QueryWrapper<DmBindApplyRecord>()
                        .eq("is_deleted",0)
                        .eq(ObjectUtil.isNotEmpty(dto.getType()), "type", dto.getType())
                        .like(ObjectUtil.isNotEmpty(dto.getPhone()), "phone", dto.getPhone())
                        .orderByDesc("create_time")));
    }

    @GetMapping("/detail")
    public ApiResp<DmBindApplyRecord> detail(@Valid IdDTO dto){
        // Returns whatever getById finds for the id, including deleted records.
        return ApiResp.respOK(recordService.getById(dto.getId()));
    }

    /**
     * 删除记录
     */
    @PostMapping("/del")
    @OperationLog(title = "门锁绑定申请管理", subject = "删除门锁绑定申请信息{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody List<IdDTO> idDTOList) {
        // Collects each entry's id and drops null or empty ones, so a body of only blank ids
        // reaches the service as an empty list.
        List<String> idList =
            idDTOList.stream()
                .flatMap(
                    idDTO -> {
                        return Stream.of(idDTO.getId());
                    })
                .filter(CharSequenceUtil::isNotEmpty).collect(Collectors.toList());
        recordService.deleteBindApplyRecord(idList);
        return ApiResp.respOK("");
    }


}
