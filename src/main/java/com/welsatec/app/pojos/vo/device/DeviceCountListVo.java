/*
 * Per-building entry and exit counts keyed by a string id; Lombok @Data supplies the accessors.
 */
package com.welsatec.app.pojos.vo.device;

import lombok.Data;

/**
 * 统计楼进出校次数
 */
@Data
public class DeviceCountListVo {
    private String id;

    /**
     * 楼名称
     */
    private String louName;
    /**
     * 进校次数
     */
    private Integer intCount;
    /**
     * 出校次数
     */
    private Integer outCount;

}
