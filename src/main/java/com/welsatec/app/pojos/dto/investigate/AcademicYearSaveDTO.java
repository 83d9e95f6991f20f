/*
 * Holds an academic year's name, note and start and end dates as plain strings; validation rejects
 * an empty start or end date before anything is saved.
 */
package com.welsatec.app.pojos.dto.investigate;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * 学年编辑；id为空时新增
 */
@Data
public class AcademicYearSaveDTO {

    private String id;

    /**
     * 学年名称
     */
    private String name;

    /**
     * 开始日期，保存为当天开始
     */
    @NotEmpty(message = "请选择开始时间")
    private String startTime;

    /**
     * 结束日期，保存为当天结束
     */
    @NotEmpty(message = "请选择结束时间")
    private String endTime;

    /**
     * 说明
     */
    private String ext;

}
