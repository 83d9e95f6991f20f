/*
 * Maps one row of table dm_mode_student_check_assign_details through MyBatis-Plus, holding an
 * assign id, a student id and a bed id as Integer columns. It declares no equals, hashCode or
 * toString, so those come from BaseDAO or Object.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;

/**
 * <p>
 * 宿舍学生排宿舍模板开始排宿的排床明细信息
 * </p>
 */

@TableName("dm_mode_student_check_assign_details")
public class DmModeStudentCheckAssignDetails extends BaseDAO {

    /**
     * Boxed Integers let unset ids stay null instead of becoming 0.
     */
    @TableField("assign_id")
    private Integer assignId;

    @TableField("st_id")
    private Integer stId;

    @TableField("bed_id")
    private Integer bedId;

    public Integer getAssignId() {
        return assignId;
    }

    public void setAssignId(Integer assignId) {
        this.assignId = assignId;
    }

    public Integer getStId() {
        return stId;
    }

    public void setStId(Integer stId) {
        this.stId = stId;
    }

    public Integer getBedId() {
        return bedId;
    }

    public void setBedId(Integer bedId) {
        this.bedId = bedId;
    }
}
