/*
 * Adds a required, non-blank new end time to LongIdDTO; equals and hashCode ignore the parent's
 * fields.
 */
package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 延长申请
 **/
@Data
@EqualsAndHashCode(callSuper = false)
public class HouseApplyRenewDTO extends LongIdDTO {

    @NotBlank(message = "请选择入住结束时间")
    private String paymentTimeEnd;// 结束时间

}
