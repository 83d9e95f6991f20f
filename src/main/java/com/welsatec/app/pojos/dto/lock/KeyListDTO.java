/*
 * Filter for listing a lock's keys: the lock ID is required, while key type and user type are
 * optional.
 */
package com.welsatec.app.pojos.dto.lock;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class KeyListDTO {
	@NotEmpty(message = "门锁ID不能为空")
    private String lockId;

    private String keyType;

    private String userType;

}
