package com.welsatec.app.pojos.dto.device;

import lombok.Data;

/**
 * 门禁设备新增/编辑，按名称复制到 AsDevice
 */
@Data
public class DeviceEditDTO {

    /**
     * 设备id，为空时新增
     */
    private String id;

    /**
     * 设备名称
     */
    private String name;

    /**
     * 设备IP
     */
    private String ip;

    /**
     * 设备状态
     */
    private String status;

    /**
     * 楼栋id
     */
    private Integer louId;

    /**
     * 使用人
     */
    private String user;

    /**
     * 安装地址
     */
    private String address;

    /**
     * 进出方向：int 进，out 出
     */
    private String inout;
}
