/*
 * Extends LongIdDTO with an actual payment amount and an actual deposit, and offers valid to check
 * them against an apply type. Only for checkIn and changeRoom does valid require at least one
 * amount and reject negatives; any other type, including null, skips every check. equals, hashCode
 * and toString cover only the two amounts, not LongIdDTO's fields.
 */
package com.welsatec.app.pojos.dto;

import cn.hutool.core.lang.Validator;

import java.math.BigDecimal;

public class CompletedDTO extends LongIdDTO{

    private BigDecimal actualPayAmount;
    private BigDecimal actualDeposit;

    //如果是入住或者调床，则校验核实支付金额与支付押金
    public void valid(String applyType){
        // Calling equals on the literals keeps a null applyType from throwing; a null value simply
        // matches neither literal.
        if ("checkIn".equals(applyType) || "changeRoom".equals(applyType)) {
            // Reached only when both amounts are null, so validateNotNull on the null amount
            // always throws hutool's ValidateException with this message; one non-null amount is
            // enough to pass.
            if (actualPayAmount == null && actualDeposit == null) {
                Validator.validateNotNull(actualPayAmount, "请选择实际支付金额或实际支付押金");
            }

            if (actualPayAmount != null) {
                // compareTo ignores scale, so 0, 0.00 and positive values pass while -0.01 throws.
                Validator.validateTrue(actualPayAmount.compareTo(BigDecimal.ZERO) >= 0, "实际支付金额必须大于等于0");
            }

            if (actualDeposit != null) {
                Validator.validateTrue(actualDeposit.compareTo(BigDecimal.ZERO) >= 0, "实际支付押金必须大于等于0");
            }
        }
    }

    public BigDecimal getActualPayAmount() {
        return actualPayAmount;
    }

    public BigDecimal getActualDeposit() {
        return actualDeposit;
    }

    public void setActualPayAmount(BigDecimal actualPayAmount) {
        this.actualPayAmount = actualPayAmount;
    }

    public void setActualDeposit(BigDecimal actualDeposit) {
        this.actualDeposit = actualDeposit;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CompletedDTO)) return false;
        final CompletedDTO other = (CompletedDTO) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$actualPayAmount = this.getActualPayAmount();
        final Object other$actualPayAmount = other.getActualPayAmount();
        // BigDecimal.equals does compare scale, so 10.0 and 10.00 make two objects unequal even
        // though valid treats them alike.
        if (this$actualPayAmount == null ? other$actualPayAmount != null : !this$actualPayAmount.equals(other$actualPayAmount))
            return false;
        final Object this$actualDeposit = this.getActualDeposit();
        final Object other$actualDeposit = other.getActualDeposit();
        if (this$actualDeposit == null ? other$actualDeposit != null : !this$actualDeposit.equals(other$actualDeposit))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CompletedDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $actualPayAmount = this.getActualPayAmount();
        result = result * PRIME + ($actualPayAmount == null ? 43 : $actualPayAmount.hashCode());
        final Object $actualDeposit = this.getActualDeposit();
        result = result * PRIME + ($actualDeposit == null ? 43 : $actualDeposit.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CompletedDTO(actualPayAmount=" + this.getActualPayAmount() + ", actualDeposit=" + this.getActualDeposit() + ")";
    }
}
