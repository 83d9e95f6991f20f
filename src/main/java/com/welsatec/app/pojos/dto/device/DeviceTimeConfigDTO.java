package com.welsatec.app.pojos.dto.device;

import lombok.Data;

/**
 * 假节日时段配置新增/编辑，按名称复制到 AsDeviceTimeConfig
 */
@Data
public class DeviceTimeConfigDTO {

    /**
     * 配置id，为空时新增
     */
    private String id;

    /**
     * 配置名称
     */
    private String name;

    /**
     * 开始日期
     */
    private String startDate;

    /**
     * 结束日期
     */
    private String endDate;

    /**
     * 适用的门禁时段id
     */
    private String timeId;
}
