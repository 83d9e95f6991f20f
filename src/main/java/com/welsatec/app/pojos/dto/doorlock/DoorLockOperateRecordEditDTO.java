package com.welsatec.app.pojos.dto.doorlock;

import lombok.Data;

/**
 * 添加门锁操作记录；操作人由登录信息得到
 */
@Data
public class DoorLockOperateRecordEditDTO {
    /**
     * 门锁编号
     */
    private Long doorLockId;
    /**
     * 操作类型 1 临时用户（录入）/ 2 开门用户 3 录入失败 4 升级门锁 5升级失败
     */
    private Integer type;
    /**
     * 0:失败 1:成功
     */
    private Integer result;
    /**
     * 失败原因
     */
    private String failReason;
    /**
     * 硬件返回的key_id
     */
    private String keyId;
}
