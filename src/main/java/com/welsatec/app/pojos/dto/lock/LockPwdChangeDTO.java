/*
 * Request to set a new password on a lock; both the lock ID and the password must be non-empty.
 */
package com.welsatec.app.pojos.dto.lock;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class LockPwdChangeDTO {

	@NotEmpty(message = "锁ID不能为空")
    private String lockId;

	@NotEmpty(message = "请输入新密码")
    private String passwd;
}
