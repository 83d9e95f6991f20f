package com.welsatec.app.pojos.dto.doorlock;

import lombok.Data;

/**
 * 添加或编辑门锁设备；id为空时新增
 */
@Data
public class DoorLockInfoEditDTO {
    /**
     * 门锁id
     */
    private String id;
    /**
     * 设备名称
     */
    private String deviceTitle;
    /**
     * 所属房间id
     */
    private Integer roomId;
}
