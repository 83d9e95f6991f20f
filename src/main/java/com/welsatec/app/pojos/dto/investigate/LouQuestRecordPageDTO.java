package com.welsatec.app.pojos.dto.investigate;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 内务检楼栋记录、常见问题分页查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LouQuestRecordPageDTO extends PageDTO {

    /**
     * 检查周期id
     */
    private String id;

    /**
     * 查寝任务id
     */
    private String questId;

    /**
     * 检查人id
     */
    private String userId;

    /**
     * 学院id
     */
    private String collegeId;

    /**
     * 是否检查过
     */
    private String isInspect;

    /**
     * 宿舍区id
     */
    private String areaId;

    /**
     * 楼id
     */
    private String louId;

    /**
     * 检查状态
     */
    private String status;

}
