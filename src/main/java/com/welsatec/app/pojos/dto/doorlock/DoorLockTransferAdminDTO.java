/*
 * Request to hand a lock's admin role to another user; all three fields must be non-empty.
 */
package com.welsatec.app.pojos.dto.doorlock;

import lombok.Data;

import javax.validation.constraints.NotEmpty;

@Data
public class DoorLockTransferAdminDTO {
    @NotEmpty(message = "锁id不可为空")
    private String lockId;
    @NotEmpty(message = "管理员手机号码不可为空")
    private String phone;
    @NotEmpty(message = "转让用户的id不可为空")
    private String keyId;
}
