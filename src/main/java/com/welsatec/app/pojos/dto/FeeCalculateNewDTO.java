/*
 * Request body for a fee calculation; only the application id is validated, as non-null.
 */
package com.welsatec.app.pojos.dto;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @description 费用
 **/
@Data
public class FeeCalculateNewDTO {

    @NotNull(message = "申请ID不能为空")
    private Long id;

    private String actualPaymentType;  // 支付方式

    private String roomSizeType; // 房间类型

    private String paymentStandard; // 缴费标准

    /**
     * Start and end times are plain strings, so no date format is enforced here.
     */
    private String paymentTimeStart; // 开始时间

    private String paymentTimeEnd;// 结束时间

    private Integer stayMonth;

    private BigDecimal deposit; // 押金
}
