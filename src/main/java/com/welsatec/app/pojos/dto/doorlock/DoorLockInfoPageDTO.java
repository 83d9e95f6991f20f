package com.welsatec.app.pojos.dto.doorlock;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门锁设备分页查询，关键字搜索设备名称
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class DoorLockInfoPageDTO extends PageDTO {
    /**
     * 房间id
     */
    private Integer roomId;
}
