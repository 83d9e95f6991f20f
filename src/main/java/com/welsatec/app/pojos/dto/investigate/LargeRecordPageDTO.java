package com.welsatec.app.pojos.dto.investigate;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 大屏内务检记录分页查询；关键字搜索检查地点
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LargeRecordPageDTO extends PageDTO {

    /**
     * 检查周期id
     */
    private String id;

    /**
     * 查寝任务id
     */
    private String questId;

    /**
     * 是否检查过
     */
    private String isInspect;

    /**
     * 问题严重程度
     */
    private String severity;

    /**
     * 检查人id
     */
    private String userId;

    /**
     * 是否上报 1已上报
     */
    private String isReport;

    /**
     * 是否整改完成
     */
    private String status;

    /**
     * 楼id
     */
    private String louId;

    /**
     * 学院id
     */
    private String collegeId;

    /**
     * 开始时间 yyyy-MM-dd HH:mm:ss
     */
    private String startTime;

    /**
     * 结束时间 yyyy-MM-dd HH:mm:ss
     */
    private String endTime;

}
