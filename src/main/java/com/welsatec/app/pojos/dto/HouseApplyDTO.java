/*
 * Carries a housing application submission, with dates bound from yyyy-MM-dd strings by Jackson.
 * The annotations check only the apply type, and checkData adds the rules that depend on that
 * type.
 */
package com.welsatec.app.pojos.dto;

import cn.hutool.core.lang.Validator;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.Objects;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * @description 提交
 **/
@Data
public class HouseApplyDTO {
    @NotEmpty(message = "请选择申请类型")
    private String applyType;
    /**
     * Dates are parsed from yyyy-MM-dd, and no order between them is checked.
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date applyStartTime; // 入住时间
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date applyEndTime; // 结束时间
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date checkOutTime; // 退宿时间

    private String paymentType; // 支付类型
    private String refundType;  // 退款类型

    // 银行转账信息
    private String bankType;  // 回单类型
    private String bankReceiptsPath; // 回单
    private String bankCardNumber; // 银行卡号
    private String bankCardAccount; // 银行账号
    private String bankCardInfo; // 开户信息

    private String agreementPath; // 协议
    private String signature; // 签名

    private Integer roomSizeTypeIntention;


    /**
     * 本学期是否上完课
     */
    private Integer isSemesterEnd;

    private String outText;    // 退宿说明

    /**
     * Applies only when applyType is checkOut, and then requires isSemesterEnd and outText. With
     * refund type bank, bank type 1 needs a receipt path and bank type 2 needs card number,
     * account and info, while other bank types need no bank fields. A failed check throws from
     * Hutool Validator with the given message.
     */
    public void checkData() {
        // Calling equals on the constant means a null applyType skips every check.
        if ("checkOut".equals(applyType)) {
            if (Objects.equals(getRefundType(), "bank")) {
                if (Objects.equals(getBankType(), "1")) {
                    Validator.validateNotEmpty(bankReceiptsPath, "请上传银行回单");
                }

                if (Objects.equals(getBankType(), "2")) {
                    Validator.validateNotEmpty(bankCardNumber, "请填写银行卡号");
                    Validator.validateNotEmpty(bankCardAccount, "请填写银行账号");
                    Validator.validateNotEmpty(bankCardInfo, "请填写开户信息");
                }
            }
            Validator.validateNotNull(isSemesterEnd, "请选择本学期学习是否已结束");
            Validator.validateNotEmpty(outText, "请填写退宿说明");

        }
    }
}
