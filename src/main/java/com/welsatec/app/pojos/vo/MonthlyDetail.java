/*
 * Monthly rent breakdown of days, rates, scholarship reductions, and original, reduction and
 * actual amounts, with accessors generated by Lombok.
 */
package com.welsatec.app.pojos.vo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class MonthlyDetail {
    private String month;

    private Integer days;

    /**
     * BigDecimal keeps money amounts exact.
     */
    private BigDecimal dailyRent;

    private BigDecimal monthlyRent;

    private BigDecimal scholarshipDailyReduction;

    private BigDecimal scholarshipMonthlyReduction;

    private BigDecimal originalAmount;

    private BigDecimal reductionAmount;

    private BigDecimal actualAmount;
}
