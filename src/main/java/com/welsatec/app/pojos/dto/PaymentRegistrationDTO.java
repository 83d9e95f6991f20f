/*
 * Carries a payment registration that adds this payment's rent and deposit to the inherited
 * fee-calculation fields. validate() throws Hutool's ValidateException on the first failed check,
 * and it changes the object by replacing null current amounts with zero.
 */
package com.welsatec.app.pojos.dto;

import cn.hutool.core.lang.Validator;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

@Data
@EqualsAndHashCode(callSuper = true)
public class PaymentRegistrationDTO extends FeeCalculateNewDTO {

    private BigDecimal currentPayAmount;    /*本次缴费房租*/
    private BigDecimal currentDeposit;  /*本次缴费押金*/


    public void validate(){
        Validator.validateNotNull(super.getRoomSizeType(),"请选择房型");
        Validator.validateNotEmpty(super.getPaymentStandard(),"请选择收费标准");

        Validator.validateNotNull(super.getDeposit(),"请填写押金金额");
        // The null check above must run first, because compareTo on a null deposit would throw
        // NullPointerException instead.
        Validator.validateTrue(super.getDeposit().compareTo(BigDecimal.ZERO) > 0, "押金必须大于0");

        Validator.validateNotNull(super.getPaymentTimeStart(),"请选择入住开始时间");
        Validator.validateNotNull(super.getPaymentTimeEnd(),"请选择入住结束时间");

        // Defaulting to zero lets the sign checks below skip null handling.
        if(this.currentPayAmount == null){
            this.currentPayAmount = BigDecimal.ZERO;
        }
        if(this.currentDeposit == null){
            this.currentDeposit = BigDecimal.ZERO;
        }

        Validator.validateTrue(this.currentPayAmount.compareTo(BigDecimal.ZERO) >= 0, "本次缴费房租必须大于等于0");
        Validator.validateTrue(this.currentDeposit.compareTo(BigDecimal.ZERO) >= 0, "本次缴费押金必须大于等于0");

        // Rent 0 with deposit 0 fails; rent 0 with deposit 500 passes.
        Validator.validateTrue(this.currentPayAmount.compareTo(BigDecimal.ZERO) > 0 || this.currentDeposit.compareTo(BigDecimal.ZERO) > 0, "请至少填写本次缴费房租或本次缴费押金");

    }

}
