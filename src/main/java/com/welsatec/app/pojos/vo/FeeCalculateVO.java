package com.welsatec.app.pojos.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 费用计算结果 VO
 *
 * 包含账单的详细费用计算信息
 *
 */
@Data
public class FeeCalculateVO {
    /**
     * 总金额
     */
    private BigDecimal totalAmount;

    /**
     * 房租金额
     */
    private BigDecimal rentAmount;

    /**
     * 押金金额
     */
    private BigDecimal depositAmount;

    /**
     * 减免金额
     */
    private BigDecimal reductionAmount;

    /**
     * 减免类型
     */
    private String reductionType;

    /**
     * 助学金类型名称
     */
    private String scholarshipTypeName;

    /**
     * 助学金月度金额
     */
    private BigDecimal scholarshipMonthlyAmount;

    /**
     * 助学金日费用
     */
    private BigDecimal scholarshipDailyAmount;

    /**
     * 实缴房租
     */
    private BigDecimal paidRent;

    /**
     * 实缴押金
     */
    private BigDecimal paidDeposit;

    /**
     * 已缴总金额
     */
    private BigDecimal totalPaid;

    /**
     * 应缴金额
     */
    private BigDecimal shouldPayAmount;

    /**
     * 待缴总金额
     */
    private BigDecimal pendingAmount;

    /**
     * 待缴房租
     */
    private BigDecimal pendingRent;

    /**
     * 待缴押金
     */
    private BigDecimal pendingDeposit;

    /**
     * 计费类型
     */
    private String billingType;

    /**
     * 计费类型名称
     */
    private String billingTypeName;

    /**
     * 入住天数
     */
    private Integer stayDays;

    /**
     * 计划月数
     */
    private Integer stayMonths;

    /**
     * 剩余天数
     */
    private Integer remainingDays;

    /**
     * 日租金
     */
    private BigDecimal dailyRate;

    /**
     * 月租金
     */
    private BigDecimal monthlyRate;
}
