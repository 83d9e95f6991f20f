/*
 * Maps one row of dm_user_delay, which records how many years a student number's graduation is put
 * off, along with a remark.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 学生延毕 (dm_user_delay)：按学号登记延迟离校的年限。
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName("dm_user_delay")
public class DmUserDelay extends BaseDAO {

    /** 学号 */
    @TableField("user_no")
    private String userNo;

    /** 延毕年限 */
    @TableField("year")
    private Integer year;

    /** 备注 */
    @TableField("remark")
    private String remark;

    /**
     * Fills only the three columns declared here; anything inherited from BaseDAO keeps its own
     * defaults, and the no-argument constructor remains for the mapper.
     */
    public DmUserDelay(String userNo, Integer year, String remark) {
        this.userNo = userNo;
        this.year = year;
        this.remark = remark;
    }
}
