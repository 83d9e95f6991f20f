package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

/**
 * 内务检记录分页列表（大屏）
 */
@Data
public class LargeRecordPageVo {

    /**
     * 检查记录id
     */
    private String id;

    private String address;

    private String date;

    private String louName;

    private String departmentName;

    /**
     * 问题描述
     */
    private String remarks;

    /**
     * 检查类型
     */
    private String type;

    private String photograph;

    /**
     * 完成后的照片
     */
    private String completePicture;

    private Integer status;

    private Integer isReport;

    /**
     * 紧急程度
     */
    private String severity;

    /**
     * 检查人
     */
    private String userName;

    /**
     * 任务名称
     */
    private String questName;

    private String isInspect;

}
