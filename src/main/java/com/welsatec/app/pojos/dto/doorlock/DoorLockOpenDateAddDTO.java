/*
 * Request body for adding a lock's open schedule; only lockId and openWeekDay are validated as
 * non-empty.
 */
package com.welsatec.app.pojos.dto.doorlock;

import lombok.Data;

import javax.validation.constraints.NotEmpty;

@Data
public class DoorLockOpenDateAddDTO {
    @NotEmpty(message = "锁id不可为空")
    private String lockId;
    @NotEmpty(message = "常开日期不可为空")
    private String openWeekDay;
    /**
     * The time range and remark carry no constraint, so any of them may be null.
     */
    private String openStartTime;
    private String openEndTime;
    private String remark;
}
