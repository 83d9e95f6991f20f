/*
 * Request to initialise a lock; lockData must be non-empty and roomId non-null, and every other
 * field is optional.
 */
package com.welsatec.app.pojos.dto.doorlock.api;

import lombok.Data;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

@Data
public class InitLockDTO {
    @NotEmpty(message = "lockData不可为空")
    private String lockData;
    @NotNull(message = "设备所属房间不可为空")
    private Integer roomId;
    private String lockAlias;
    private String groupId;
    private String devicePassword;
    private String phone;
    private String force;
}
