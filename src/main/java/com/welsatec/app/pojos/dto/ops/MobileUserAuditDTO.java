/*
 * Audit decision for a mobile user; id and status must be non-empty, refusal reason optional.
 */
package com.welsatec.app.pojos.dto.ops;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class MobileUserAuditDTO {
    @NotEmpty(message = "用户ID不能为空")
    private String mobileUserId;
    @NotEmpty(message = "审核结果不能为空")
    private String auditStatus;
    private String refuseReason;

}
