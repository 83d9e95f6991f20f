/*
 * Holds the fee part of a housing application and validates it by apply type. Check-in and room
 * change need a payment method, room type, standard, a positive deposit and both stay dates, while
 * check-out needs only the dates. Other types, null included, pass unchecked because equals is
 * called on the literal.
 */
package com.welsatec.app.pojos.dto;

import cn.hutool.core.lang.Validator;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 收费信息
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class DmModeHouseApplyPaymentDTO extends LongIdDTO {

    private String actualPaymentType;//实际收费方式

    private Integer roomSizeType;//房型

    private Integer stayMonth;//入住月数

    private String paymentStandard;//收费标准

    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date paymentTimeStart;//入住开始时间

    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date paymentTimeEnd;//入住结束时间

    private BigDecimal deposit;//押金

    private Long scholarshipTypeId;//获取的奖学金类型 id

    //收费校验
    public void validApplyType(String applyType) {
        //入住换宿校验
        if ("checkIn".equals(applyType) || "changeRoom".equals(applyType)) {
            Validator.validateNotEmpty(actualPaymentType, "请选择收费方式");
            Validator.validateNotNull(roomSizeType, "请选择房型");
            Validator.validateNotEmpty(paymentStandard, "请选择收费标准");
            // Must run before the comparison below, which would otherwise throw on a null deposit.
            Validator.validateNotNull(deposit, "请填写押金金额");
            // compareTo ignores scale, so 0 and 0.00 both fail while 0.01 passes.
            Validator.validateTrue(deposit.compareTo(new BigDecimal(0)) > 0, "押金必须大于0");
            Validator.validateNotNull(paymentTimeStart, "请选择入住开始时间");
            Validator.validateNotNull(paymentTimeEnd, "请选择入住结束时间");
        }
        //退宿校验
        if ("checkOut".equals(applyType)) {
            Validator.validateNotNull(paymentTimeStart, "请选择入住开始时间");
            Validator.validateNotNull(paymentTimeEnd, "请选择入住结束时间");
        }
    }

}
