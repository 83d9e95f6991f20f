/*
 * Holds one inspection record within a cycle. The checked address, department, inspector and task
 * name are flattened into strings, alongside the photo fields and the numeric status and report
 * flags.
 */
package com.welsatec.app.pojos.vo.room;

import lombok.Data;

/**
 * 检查周期内的检查记录
 */
@Data
public class InvestigateRecordVo {

    private String id;

    private String address;

    private String date;

    private String departmentName;

    /**
     * 问题描述
     */
    private String remarks;

    private String type;

    private String photograph;

    private String completePicture;

    private Integer status;

    private Integer isReport;

    private String severity;

    /**
     * 检查人
     */
    private String userName;

    /**
     * 任务名称
     */
    private String questName;

}
