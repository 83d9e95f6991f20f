/*
 * Student leave-dorm request with a required reason, a 0/1 outside-living flag and an optional
 * consent form.
 */
package com.welsatec.app.pojos.dto;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @Description: 学生端离宿申请dto
 */
@Data
public class LeaveDormApplyDTO {

    @NotEmpty(message = "请填写申请原因")
    private String applyReason;

    /**
     * Min and Max accept null, so NotNull catches that; only 0 or 1 pass.
     */
    @NotNull(message = "请选择是否外住")
    @Min(value = 0, message = "请选择是否外住")
    @Max(value = 1, message = "请选择是否外住")
    private Integer isOutLiving;

    private String parentalConsentForm;

}
