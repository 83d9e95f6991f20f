package com.welsatec.app.pojos.vo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 费用计算结果
 */
@Data
public class FeeCalculationResult {
    /**
     * 总金额
     */
    private BigDecimal totalAmount;

    /**
     * 减免金额
     */
    private BigDecimal reductionAmount;

    /**
     * 应缴金额
     */
    private BigDecimal shouldPayAmount;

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
     * 助学金类型名称
     */
    private String scholarshipTypeName;

    /**
     * 月度详情列表
     */
    private List<MonthlyDetail> monthlyDetails;
}
