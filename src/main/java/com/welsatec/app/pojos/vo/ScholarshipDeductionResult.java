/*
 * Holds used and remaining amounts; Lombok's all-args constructor takes them in that order.
 */
package com.welsatec.app.pojos.vo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ScholarshipDeductionResult {
    private BigDecimal usedAmount;
    private BigDecimal remainingAmount;
}
