/*
 * Carries the fields for saving an inspection period as a plain Lombok bean; endTime is the only
 * field checked by bean validation.
 */
package com.welsatec.app.pojos.dto.investigate;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * 查寝日期（检查周期）编辑；id为空时新增
 */
@Data
public class PeriodSaveDTO {

    private String id;

    /**
     * 名称
     */
    private String name;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束日期，保存为当天结束
     */
    @NotEmpty(message = "请选择结束时间")
    private String endTime;

    /**
     * 说明
     */
    private String extd;

}
