/*
 * Maps one row of table dm_student_check_records through MyBatis-Plus on top of NewBaseDAO,
 * holding a check id, a text argument, a photograph string and a sort value. Unlike the other
 * entities here, its equals and hashCode also defer to NewBaseDAO's own equals and hashCode, so
 * inherited state takes part in both. equals checks the type, then canEqual, then the superclass,
 * and then compares the four fields in declaration order, stopping at the first mismatch.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;

@TableName("dm_student_check_records")
public class DmStudentCheckRecords extends NewBaseDAO {

    @TableField("check_id")
    private Integer checkId;

    @TableField("argument")
    private String argument;

    @TableField("photograph")
    private String photograph;

    /**
     * The sort value is boxed, so it may be null, and null compares equal only to null.
     */
    @TableField("sort")
    private Integer sort;

    public DmStudentCheckRecords() {
    }

    public Integer getCheckId() {
        return this.checkId;
    }

    public String getArgument() {
        return this.argument;
    }

    public String getPhotograph() {
        return this.photograph;
    }

    public Integer getSort() {
        return this.sort;
    }

    public void setCheckId(Integer checkId) {
        this.checkId = checkId;
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    public void setPhotograph(String photograph) {
        this.photograph = photograph;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String toString() {
        return "DmStudentCheckRecords(checkId=" + this.getCheckId() + ", argument=" + this.getArgument() + ", photograph=" + this.getPhotograph() + ", sort=" + this.getSort() + ")";
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DmStudentCheckRecords)) {
            return false;
        } else {
            DmStudentCheckRecords other = (DmStudentCheckRecords)o;
            // The other object's canEqual must accept this one, so a subclass that narrows
            // canEqual is not judged equal to a plain instance from either side.
            if (!other.canEqual(this)) {
                return false;
            } else if (!super.equals(o)) {
                return false;
            } else {
                Object this$checkId = this.getCheckId();
                Object other$checkId = other.getCheckId();
                // Null on both sides counts as a match; null on only one side is a mismatch.
                if (this$checkId == null) {
                    if (other$checkId != null) {
                        return false;
                    }
                } else if (!this$checkId.equals(other$checkId)) {
                    return false;
                }

                Object this$argument = this.getArgument();
                Object other$argument = other.getArgument();
                if (this$argument == null) {
                    if (other$argument != null) {
                        return false;
                    }
                } else if (!this$argument.equals(other$argument)) {
                    return false;
                }

                Object this$photograph = this.getPhotograph();
                Object other$photograph = other.getPhotograph();
                if (this$photograph == null) {
                    if (other$photograph != null) {
                        return false;
                    }
                } else if (!this$photograph.equals(other$photograph)) {
                    return false;
                }

                Object this$sort = this.getSort();
                Object other$sort = other.getSort();
                if (this$sort == null) {
                    if (other$sort != null) {
                        return false;
                    }
                } else if (!this$sort.equals(other$sort)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DmStudentCheckRecords;
    }

    public int hashCode() {
        int PRIME = 59;
        // Starting from super.hashCode keeps hashCode consistent with equals, which also consults
        // the superclass. Each field then multiplies the running value by 59 and adds its own
        // hash, or 43 for null, with int overflow simply wrapping.
        int result = super.hashCode();
        Object $checkId = this.getCheckId();
        result = result * 59 + ($checkId == null ? 43 : $checkId.hashCode());
        Object $argument = this.getArgument();
        result = result * 59 + ($argument == null ? 43 : $argument.hashCode());
        Object $photograph = this.getPhotograph();
        result = result * 59 + ($photograph == null ? 43 : $photograph.hashCode());
        Object $sort = this.getSort();
        result = result * 59 + ($sort == null ? 43 : $sort.hashCode());
        return result;
    }
}
