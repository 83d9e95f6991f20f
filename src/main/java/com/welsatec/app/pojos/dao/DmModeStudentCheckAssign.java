/*
 * Maps one row of table dm_mode_student_check_assign through MyBatis-Plus, holding four text
 * columns in addition to whatever BaseDAO contributes. The two id columns are plain Strings, so
 * any splitting into individual student or bed ids happens outside this class. equals, hashCode
 * and toString all read the fields through their getters and cover only these four fields.
 * Inherited BaseDAO state takes no part, so two rows with different inherited values but the same
 * four strings compare equal.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;

@TableName("dm_mode_student_check_assign")
public class DmModeStudentCheckAssign extends BaseDAO {

    /**
     * 检查学生ids
     */
    @TableField("st_checkeds")
    private String stCheckeds;

    /**
     * 床位ids
     */
    @TableField("bed_checkeds")
    private String bedCheckeds;

    /**
     * The column name is the mixed-case customName while the Java field and its accessors use
     * customname, so the annotation, not any naming convention, decides the mapping.
     */
    @TableField("customName")
    private String customname;

    @TableField("remarks")
    private String remarks;

    public String getStCheckeds() {
        return stCheckeds;
    }

    public String getBedCheckeds() {
        return bedCheckeds;
    }

    public String getCustomname() {
        return customname;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setStCheckeds(String stCheckeds) {
        this.stCheckeds = stCheckeds;
    }

    public void setBedCheckeds(String bedCheckeds) {
        this.bedCheckeds = bedCheckeds;
    }

    public void setCustomname(String customname) {
        this.customname = customname;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DmModeStudentCheckAssign)) return false;
        final DmModeStudentCheckAssign other = (DmModeStudentCheckAssign) o;
        // The other object's canEqual is consulted so that a subclass overriding it can refuse
        // equality from both sides, keeping the relation symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$stCheckeds = this.getStCheckeds();
        final Object other$stCheckeds = other.getStCheckeds();
        // Each field check treats two nulls as equal and a null against a non-null as unequal, and
        // otherwise falls back to String.equals.
        if (this$stCheckeds == null ? other$stCheckeds != null : !this$stCheckeds.equals(other$stCheckeds)) return false;
        final Object this$bedCheckeds = this.getBedCheckeds();
        final Object other$bedCheckeds = other.getBedCheckeds();
        if (this$bedCheckeds == null ? other$bedCheckeds != null : !this$bedCheckeds.equals(other$bedCheckeds))
            return false;
        final Object this$customname = this.getCustomname();
        final Object other$customname = other.getCustomname();
        if (this$customname == null ? other$customname != null : !this$customname.equals(other$customname))
            return false;
        final Object this$remarks = this.getRemarks();
        final Object other$remarks = other.getRemarks();
        if (this$remarks == null ? other$remarks != null : !this$remarks.equals(other$remarks)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DmModeStudentCheckAssign;
    }

    @Override
    public int hashCode() {
        // Folds each field into a running product with 59, using 43 for null; with all four fields
        // null the result runs 1, 102, 6061, 357642, 21100921.
        final int PRIME = 59;
        int result = 1;
        final Object $stCheckeds = this.getStCheckeds();
        result = result * PRIME + ($stCheckeds == null ? 43 : $stCheckeds.hashCode());
        final Object $bedCheckeds = this.getBedCheckeds();
        result = result * PRIME + ($bedCheckeds == null ? 43 : $bedCheckeds.hashCode());
        final Object $customname = this.getCustomname();
        result = result * PRIME + ($customname == null ? 43 : $customname.hashCode());
        final Object $remarks = this.getRemarks();
        result = result * PRIME + ($remarks == null ? 43 : $remarks.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DmModeStudentCheckAssign(stCheckeds=" + this.getStCheckeds() + ", bedCheckeds=" + this.getBedCheckeds() + ", customname=" + this.getCustomname() + ", remarks=" + this.getRemarks() + ")";
    }

}
