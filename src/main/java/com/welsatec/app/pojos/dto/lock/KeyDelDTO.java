/*
 * Delete request that reuses the key-list filter fields and also requires the key data of the key
 * to remove.
 */
package com.welsatec.app.pojos.dto.lock;

import javax.validation.constraints.NotEmpty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class KeyDelDTO extends KeyListDTO {
	@NotEmpty(message = "秘钥不能为空")
    private String keyData;

}
