/*
 * Paging query that also carries a device id and a bind flag, checked by Bean Validation.
 */
package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;

@Data
@EqualsAndHashCode(callSuper = true)
public class UserDetailsDTO extends PageDTO {
    /**
     * 设备id
     */@NotEmpty(message = "需要设备id")
    private String deviceId;

    /**
     * 0解绑 1激活
     */
    @Min(value = 0)
    @Max(value = 1)
    private Integer isBind;
}
