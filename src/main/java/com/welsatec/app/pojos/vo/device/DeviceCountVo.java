package com.welsatec.app.pojos.vo.device;

import lombok.Data;

/**
 * 统计进出校次数
 */
@Data
public class DeviceCountVo {
    /**
     * 设备数量
     */
    private Integer deviceCount;

    /**
     * 进出校打卡总次数
     */
    private Integer inoutCount;

    /**
     * 进校次数
     */
    private Integer intCount;

    /**
     * 出校次数
     */
    private Integer outCount;

}
