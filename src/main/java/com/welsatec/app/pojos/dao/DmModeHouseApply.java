/*
 * Maps one row of the dm_mode_house_apply table through MyBatis-Plus and holds one student's
 * housing application: its state, room choice, payment, refund and scholarship data. Lombok
 * generates the accessors, and the four methods at the end use them to maintain the money fields.
 * addActualMoney adds payments to the running totals, rejects totals above the amounts owed, and
 * appends an entry to the paymentReplay log. refundActualMoney subtracts from the totals without
 * logging them. changePaymentStatus and calculateMoneyRemain derive the status and the remainder
 * from the current totals. None of these methods calls another, so after changing amounts the
 * caller must call the two deriving methods to refresh the status or remainder.
 */
package com.welsatec.app.pojos.dao;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.en.HouseApplyState;
import com.kepai.base.config.exception.ApiException;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.math.BigDecimal;
import java.util.Date;

/**
 * callSuper = true makes equals and hashCode include the fields inherited from BaseDAO as well as
 * those declared here.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@ToString
@TableName("dm_mode_house_apply")
public class DmModeHouseApply extends BaseDAO {

    @TableField("student_id")
    private String studentId;

    @TableField("student_name")
    private String studentName;

    @TableField("current_state")
    private HouseApplyState currentState;

    @TableField("house_options")
    private String houseOptions;

    @TableField("house_files")
    private String houseFiles;

    @TableField("selected_house_id")
    private Long selectedHouseId;

    @TableField("payment_voucher_path")
    private String paymentVoucherPath;

    @TableField("apply_type")
    private String applyType;

    @TableField("is_payment_verified")
    private Integer isPaymentVerified;

    @TableField("apply_start_time")
    private Date applyStartTime;

    @TableField("apply_end_time")
    private Date applyEndTime;

    @TableField("check_out_time")
    private Date checkOutTime;

    @TableField("apply_payment_type")
    private String paymentType;

    @TableField("refund_type")
    private String refundType;

    @TableField("bank_type")
    private Integer bankType;

    @TableField("bank_card_number")
    private String bankCardNumber;

    @TableField("bank_card_account")
    private String bankCardAccount;

    @TableField("bank_card_info")
    private String bankCardInfo;

    @TableField("bank_receipts_path")
    private String bankReceiptsPath;

    @TableField("agreement_path")
    private String agreementPath;

    @TableField("rejected_reason")
    private String rejectedReason;

    @TableField("old_room_photo")
    private String oldRoomPhoto;

    @TableField("student_number")
    private String studentNumber;

    @TableField("selected_house_name")
    private String selectedHouseName;

    @TableField("electronic_payment_path")
    private String electronicPaymentPath;

    @TableField("certificate_path")
    private String certificatePath;

    @TableField("college_id")
    private Integer collegeId;

    @TableField("lou_id")
    private String louId;

    @TableField("instructor_name")
    private String instructorName;

    @TableField("instructor_id")
    private Integer instructorId;

    @TableField("old_room_id")
    private Integer oldRoomId;

    @TableField("old_room_name")
    private String oldRoomName;

    @TableField("student_phone")
    private String studentPhone;

    @TableField("student_sex")
    private Integer studentSex;

    @TableField("signature")
    private String signature;

    @TableField("scholarship_type")
    private String scholarshipType;

    @TableField("scholarship_files")
    private String scholarshipFiles;

    @TableField("scholarship_monthly_amount")
    private BigDecimal scholarshipMonthlyAmount;

    @TableField("scholarship_end_time")
    private Date scholarshipEndTime;

    @TableField("has_scholarship")
    private Integer hasScholarship;

    @TableField("is_semester_end")
    private Integer isSemesterEnd;

    // 出寝文本
    @TableField("out_text")
    private String outText;

    // 空调遥控器
    @TableField("ac_remote")
    private Integer acRemote;

    // 家具
    @TableField("furniture")
    private Integer furniture;

    // 室友
    @TableField("room_mate")
    private Integer roomMate;

    @TableField("parent_id")
    private Integer parentId;

    @TableField("parent_type")
    private Integer parentType;

    @TableField("current_operator_id")
    private String currentOperatorId;

    @TableField("current_operator_name")
    private String currentOperatorName;

    /**
     * Upper bound for actualPayAmount in addActualMoney and the target that changePaymentStatus
     * compares against. A null value turns off the cap and always gives a partial status.
     */
    @TableField("should_pay_amount")
    private BigDecimal shouldPayAmount;

    @TableField("should_refund_amount")
    private BigDecimal shouldRefundAmount;

    @TableField("scholarship_start_time")
    private Date scholarshipStartTime;

    @TableField("scholarship_type_id")
    private Long scholarshipTypeId;

    @TableField("scholarship_monthly_reduction")
    private BigDecimal scholarshipMonthlyReduction;

    @TableField("scholarship_daily_reduction")
    private BigDecimal scholarshipDailyReduction;

    @TableField("total_amount")
    private BigDecimal totalAmount;

    @TableField("reduction_amount")
    private BigDecimal reductionAmount;

    /**
     * Written in this class only by changePaymentStatus, as PAID_ALL or PAID_PARTIAL.
     */
    @TableField("payment_status")
    private String paymentStatus;

    @TableField("payment_standard")
    private String paymentStandard;

    @TableField("room_size_type")
    private Integer roomSizeType;

    @TableField("actual_payment_type")
    private String actualPaymentType;

    @TableField("payment_time_start")
    private Date paymentTimeStart;

    @TableField("payment_time_end")
    private Date paymentTimeEnd;

    @TableField("payment_rejected_reason")
    private String paymentRejectedReason;

    /**
     * Upper bound for actualDeposit in addActualMoney. A null value turns off the deposit cap.
     */
    @TableField("deposit")
    private BigDecimal deposit;

    /**
     * Running total of rent paid. addActualMoney raises it and refundActualMoney lowers it.
     */
    @TableField("actual_pay_amount")
    private BigDecimal actualPayAmount;

    /**
     * Running total of deposit paid, kept separately from rent so that each total is capped
     * against its own owed amount.
     */
    @TableField("actual_deposit")
    private BigDecimal actualDeposit;

    @TableField("current_step_name")
    private String currentStepName;

    @TableField("bill_detail")
    private String billDetail;

    // 旧账单记录
    @TableField("old_bill_detail")
    private String oldBillDetail;

    @TableField("confirm_signature")
    private String confirmSignature;

    // 预定房型
    @TableField("apply_room_size_type")
    private Integer roomSizeTypeIntention;

    @TableField("room_info")
    private String roomInfo;

    /**
     * 住寝月数
     */
    @TableField("stay_month")
    private Integer stayMonth;

    /**
     * 退款时实际退款的金额
     */
    @TableField("refund_money_actual")
    private BigDecimal refundMoneyActual;

    // 支付流水
    @TableField("payment_replay")
    private String paymentReplay;

    // 剩余需支付的钱
    @TableField(exist = false)
    private BigDecimal moneyRemain;

    // 增加实际支付金额
    public void addActualMoney(BigDecimal actualPayAmount, BigDecimal actualDeposit) {
        // Null totals start from zero so the additions below never meet null. This runs even when
        // both arguments are null, so such a call still writes zeros and logs an entry.
        if (getActualPayAmount() == null) {
            setActualPayAmount(new BigDecimal(0));
        }
        if (getActualDeposit() == null) {
            setActualDeposit(new BigDecimal(0));
        }
        // A null argument leaves its total unchanged and is recorded as null in the log entry.
        if (actualPayAmount != null) {
            setActualPayAmount(getActualPayAmount().add(actualPayAmount));
        }
        if (actualDeposit != null) {
            setActualDeposit(getActualDeposit().add(actualDeposit));
        }
        // 判断实际金额是否大于shouldPayAmount
        if (getShouldPayAmount() != null && getActualPayAmount().compareTo(getShouldPayAmount()) > 0) {
            // Only a total strictly above the amount owed is rejected. With shouldPayAmount 1000
            // and 800 already paid, adding 200 reaches exactly 1000 and passes, while adding 300
            // gives 1100 and throws ApiException.
            throw new ApiException("实际支付房租不可超过应支付房租");
        }
        // The deposit uses the same rule: a total equal to deposit is allowed and any larger total
        // throws.
        if (getDeposit() != null && getActualDeposit().compareTo(getDeposit()) > 0) {
            throw new ApiException("实际支付押金不可超过应支付押金");
        }
        // {"amount":100,"time":"2021-01-01 12:00:00","deposit":200,"actualPayAmount":300,"actualDeposit":400}
        JSONObject object = new JSONObject();
        // Each entry records this call's amounts together with the running totals after it, so the
        // last entry always matches the current totals.
        object.put("amount", actualPayAmount);
        object.put("deposit", actualDeposit);
        // Hutool formats the current time as year-month-day hours:minutes:seconds.
        object.put("time", DateUtil.formatDateTime(DateUtil.date()));
        object.put("actualPayAmount", getActualPayAmount());
        object.put("actualDeposit", getActualDeposit());

        // A null parse result, as for a missing log, starts a new array. The new entry is added at
        // the end and the whole array is written back as text, so the history stays in call order.
        JSONArray objects = JSON.parseArray(this.getPaymentReplay());
        if (objects == null) {
            objects = new JSONArray();
        }
        objects.add(object);
        this.setPaymentReplay(objects.toJSONString());
    }

    // 减少实际金额
    public void refundActualMoney(BigDecimal actualPayAmount, BigDecimal actualDeposit) {
        // Null totals and null arguments both count as zero. The results are not checked, so a
        // total of 300 minus a refund of 500 leaves -200, and no entry is added to paymentReplay.
        BigDecimal tempPayAmount = getActualPayAmount() != null ? getActualPayAmount() : BigDecimal.ZERO;
        BigDecimal tempDeposit = getActualDeposit() != null ? getActualDeposit() : BigDecimal.ZERO;
        BigDecimal refundPay = actualPayAmount != null ? actualPayAmount : BigDecimal.ZERO;
        BigDecimal refundDeposit = actualDeposit != null ? actualDeposit : BigDecimal.ZERO;
        setActualPayAmount(tempPayAmount.subtract(refundPay));
        setActualDeposit(tempDeposit.subtract(refundDeposit));
    }

    /**
     * Reads the stored totals, so it reflects only changes made before the call. compareTo ignores
     * scale, so 1000 and 1000.00 count as equal and give PAID_ALL. Any other difference, or a null
     * on either side, gives PAID_PARTIAL.
     */
    public void changePaymentStatus() {
        if (this.getActualPayAmount() != null && this.getShouldPayAmount() != null) {
            if (this.getActualPayAmount().compareTo(this.getShouldPayAmount()) == 0) {
                this.setPaymentStatus("PAID_ALL");
            } else {
                this.setPaymentStatus("PAID_PARTIAL");
            }
        } else {
            this.setPaymentStatus("PAID_PARTIAL");
        }
    }

    /**
     * Sets the transient moneyRemain to shouldPayAmount minus actualPayAmount, treating nulls as
     * zero, and leaves the deposit out. For example, owing 1000 with 400 paid gives 600, and a
     * null amount owed with 400 paid gives -400.
     */
    public void calculateMoneyRemain() {
        BigDecimal shouldPayTotal = this.getShouldPayAmount() != null ? this.getShouldPayAmount() : BigDecimal.ZERO;
        BigDecimal actualPayTotal = this.getActualPayAmount() != null ? this.getActualPayAmount() : BigDecimal.ZERO;
        this.setMoneyRemain(shouldPayTotal.subtract(actualPayTotal));
    }
}
