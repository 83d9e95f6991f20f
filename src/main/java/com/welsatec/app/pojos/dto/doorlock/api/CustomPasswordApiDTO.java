/*
 * Request to add a custom lock password; lockId and password must be non-empty, and the rest are
 * optional.
 */
package com.welsatec.app.pojos.dto.doorlock.api;

import lombok.Data;

import javax.validation.constraints.NotEmpty;

@Data
public class CustomPasswordApiDTO {
    @NotEmpty(message = "锁id不可为空")
    private String lockId;
    @NotEmpty(message = "锁密码不可为空")
    private String password;
    private String passwordName;
    private Integer passwordType;
    /**
     * The dates are plain strings, and no format is enforced here.
     */
    private String startDate;
    private String endDate;
    private Integer addType;
}
