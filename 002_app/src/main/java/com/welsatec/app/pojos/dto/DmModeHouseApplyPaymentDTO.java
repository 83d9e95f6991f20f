/*
 * Carries the fee details of a housing application, with the id it inherits from LongIdDTO, and
 * checks them against the application type. Both dates bind from JSON as yyyy-MM-dd. Equality
 * compares only the fields declared here.
 */
package com.welsatec.app.pojos.dto;

import cn.hutool.core.lang.Validator;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>
 * 申请费用信息表 请求参数(入住申请、调房申请) DTO
 * </p>
 */
@Setter
@ToString
@Getter
@EqualsAndHashCode
public class DmModeHouseApplyPaymentDTO extends LongIdDTO {

    private String actualPaymentType;

    private Integer roomSizeType;

    private Integer stayMonth;

    private String paymentStandard;

    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date paymentTimeStart;

    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date paymentTimeEnd;

    private BigDecimal deposit;

    /**
     * Any other applyType, including null, passes without checks. Hutool's Validator throws
     * ValidateException with the given message at the first failed rule, so later fields go
     * unchecked.
     */
    public void validApplyType(String applyType) {
        // 入住、换房：收费相关字段必填
        if ("checkIn".equals(applyType) || "changeRoom".equals(applyType)) {
            Validator.validateNotEmpty(actualPaymentType, "请选择收费方式");
            Validator.validateNotNull(roomSizeType, "请选择房型");
            Validator.validateNotEmpty(paymentStandard, "请选择收费标准");
            Validator.validateNotNull(deposit, "请填写押金金额");
            // This check follows the null check so compareTo never meets null. Because compareTo
            // ignores scale, 0.00 fails as well.
            Validator.validateTrue(deposit.compareTo(BigDecimal.ZERO) > 0, "押金必须大于0");
            Validator.validateNotNull(paymentTimeStart, "请选择入住开始时间");
            Validator.validateNotNull(paymentTimeEnd, "请选择入住结束时间");
        }
        // 退房：仅入住起止时间必填
        if ("checkOut".equals(applyType)) {
            Validator.validateNotNull(paymentTimeStart, "请选择入住开始时间");
            Validator.validateNotNull(paymentTimeEnd, "请选择入住结束时间");
        }
    }

}
