package com.welsatec.app.pojos.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from every field, so renaming a
 * field renames its accessors too.
 */
@Data
public class DmModeHouseApplyStatsVo {
    private String studentId;//学生id
    private String studentName;//学生姓名
    /**
     * Integer rather than int, so this flag can be null when no value was set, which is different
     * from zero.
     */
    private Integer hasScholarship;//是否有奖学金
    private String scholarshipType;//助学金类型
    private BigDecimal scholarshipMonthlyAmount;//助学金月度金额
    private Date scholarshipEndTime;//助学金结束时间
    private Date scholarshipStartTime;//助学金开始时间
    private BigDecimal paymentStandard;//缴费标准
    private String actualPaymentType;//实际缴费类型
    /**
     * Also a boxed Integer, so a null size type is possible.
     */
    private Integer roomSizeType;//房间尺寸类型
    private Date paymentTimeStart;//缴费开始时间
    private Date paymentTimeEnd;//缴费结束时间
    private BigDecimal depositTotal;//押金总额
    private BigDecimal actualDepositTotal;//实际押金总额
    private BigDecimal shouldPayAmountTotal;//应付款总额
    private BigDecimal actualPayAmountTotal;//实缴款总额
    private String paymentStatus; //缴费状态(缴费情况)
    private String paymentReplay;//缴费回复
}
