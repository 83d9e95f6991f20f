package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 入住校验记录查询；统计只用到 type
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TypeDTO extends PageDTO {

    /**
     * 类型
     */
    private String type;

    /**
     * 楼栋id
     */
    private String louId;

    /**
     * 状态
     */
    private String status;

    /**
     * 区域id
     */
    private String areaId;

    /**
     * 用户类型
     */
    private String userType;

    /**
     * 学院id
     */
    private String collegeId;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

    /**
     * 排床进程id
     */
    private String processId;
}
