package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 大屏门禁记录列表查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LargeDeviceDTO extends PageDTO {

    /**
     * 区域id
     */
    private String areaId;

    /**
     * 楼栋id
     */
    private String louId;

    /**
     * 进出方向
     */
    private String inout;

    /**
     * 开门方式
     */
    private String openType;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;
}
