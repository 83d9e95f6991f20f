package com.welsatec.app.pojos.vo.device;

import com.welsatec.app.pojos.dao.AsDevice;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备列表：设备信息加所在楼栋、宿舍区名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceListVo extends AsDevice {
    /**
     * 楼栋名称
     */
    private String louName;
    /**
     * 宿舍区名称
     */
    private String areaName;
}
