package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * 大屏设备统计列表查询
 */
@Data
public class DeviceCountDTO {

    /**
     * 区域id
     */
    private String areaId;

    /**
     * 楼栋id
     */
    private String louId;

    /**
     * 日期
     */
    private String date;
}
