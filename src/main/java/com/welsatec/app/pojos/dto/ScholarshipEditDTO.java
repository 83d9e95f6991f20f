/*
 * Carries a scholarship edit with the inherited id. The type must be non-empty and the amount
 * non-null, but the amount has no sign or range limit.
 */
package com.welsatec.app.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

@Data
@EqualsAndHashCode(callSuper = false)
public class ScholarshipEditDTO extends LongIdDTO {

    @NotEmpty(message = "请输入名称")
    private String scholarshipType;
    @NotNull(message = "请输入金额")
    private BigDecimal scholarshipAmount;

}
