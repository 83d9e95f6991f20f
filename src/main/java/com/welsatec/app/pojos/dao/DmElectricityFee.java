package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 电费登记记录 (dm_electricity_fee)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_electricity_fee")
public class DmElectricityFee extends BaseDAO {

    /** 住宿申请id */
    @TableField("apply_id")
    private Integer applyId;

    /** 电费金额 */
    @TableField("amount")
    private BigDecimal amount;

    /** 登记日期 */
    @TableField("fee_date")
    private Date feeDate;

    /** 登记人id */
    @TableField("operator_id")
    private String operatorId;

    /** 登记人姓名 */
    @TableField("operator_name")
    private String operatorName;
}
