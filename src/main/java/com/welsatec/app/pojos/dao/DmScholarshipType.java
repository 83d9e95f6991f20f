package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 奖学金类型 (dm_scholarship_type)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_scholarship_type")
public class DmScholarshipType extends BaseDAO {

    /** 奖学金名称 */
    @TableField("type_name")
    private String typeName;

    /** 每月减免金额 */
    @TableField("monthly_reduction")
    private BigDecimal monthlyReduction;

    /** 每日减免金额 */
    @TableField("daily_reduction")
    private BigDecimal dailyReduction;

    /** 是否启用：1 启用 */
    @TableField("is_enabled")
    private Integer isEnabled;

    /** 排序 */
    @TableField("sort_order")
    private Integer sortOrder;
}
