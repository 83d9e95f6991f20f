package com.welsatec.app.pojos.dto.doorlock;

import lombok.Data;

import javax.validation.constraints.NotNull;

/**
 * 门锁绑定申请处理
 */
@Data
public class BindApplyRecordHandleDTO {
    /**
     * 申请记录id
     */
    @NotNull(message = "id不可为空")
    private Long id;
    /**
     * 处理结果 1通过
     */
    private Integer status;
    /**
     * 失败原因
     */
    private String failReason;
}
