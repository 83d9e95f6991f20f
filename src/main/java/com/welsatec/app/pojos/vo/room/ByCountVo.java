/*
 * Holds three count values as strings (studentCount, nullBedCount and tqCount), with equality,
 * hashing and text output built from all three fields. Each of those methods visits the fields in
 * declaration order.
 */
package com.welsatec.app.pojos.vo.room;

/**
 * 各种统计值
 */
public class ByCountVo {
    /**
     * Counts are kept as text, so equality compares characters: "01" and "1" are different values,
     * and nothing checks that a set value is numeric.
     */
    private String studentCount;
    private String nullBedCount;
    private String tqCount;

    public String getStudentCount() {
        return this.studentCount;
    }

    public String getNullBedCount() {
        return this.nullBedCount;
    }

    public String getTqCount() {
        return this.tqCount;
    }

    public void setStudentCount(final String studentCount) {
        this.studentCount = studentCount;
    }

    public void setNullBedCount(final String nullBedCount) {
        this.nullBedCount = nullBedCount;
    }

    public void setTqCount(final String tqCount) {
        this.tqCount = tqCount;
    }

    /**
     * Two instances are equal only when all three fields match. Two nulls count as a match, and
     * null never matches a non-null value. The first field that differs returns false, so later
     * fields are not read.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ByCountVo)) {
            return false;
        } else {
            ByCountVo other = (ByCountVo)o;
            // Asking the other object's canEqual means a subclass that overrides canEqual to
            // accept only its own type can refuse equality with a plain instance, which keeps
            // a.equals(b) and b.equals(a) in agreement.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // The studentCount check leaves this labelled block by break when the values
                // match; otherwise control falls out of the block to the return false below.
                label47: {
                    Object this$studentCount = this.getStudentCount();
                    Object other$studentCount = other.getStudentCount();
                    if (this$studentCount == null) {
                        if (other$studentCount == null) {
                            break label47;
                        }
                    } else if (this$studentCount.equals(other$studentCount)) {
                        break label47;
                    }

                    return false;
                }

                Object this$nullBedCount = this.getNullBedCount();
                Object other$nullBedCount = other.getNullBedCount();
                if (this$nullBedCount == null) {
                    if (other$nullBedCount != null) {
                        return false;
                    }
                } else if (!this$nullBedCount.equals(other$nullBedCount)) {
                    return false;
                }

                Object this$tqCount = this.getTqCount();
                Object other$tqCount = other.getTqCount();
                if (this$tqCount == null) {
                    if (other$tqCount != null) {
                        return false;
                    }
                } else if (!this$tqCount.equals(other$tqCount)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ByCountVo;
    }

    /**
     * Folds the fields in the same order as equals, so equal objects hash alike. Each step
     * multiplies the running value by 59 and adds the field's hash, or 43 for null. With all three
     * null the value goes 1*59+43=102, then 6061, then 357642.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $studentCount = this.getStudentCount();
        result = result * 59 + ($studentCount == null ? 43 : $studentCount.hashCode());
        Object $nullBedCount = this.getNullBedCount();
        result = result * 59 + ($nullBedCount == null ? 43 : $nullBedCount.hashCode());
        Object $tqCount = this.getTqCount();
        result = result * 59 + ($tqCount == null ? 43 : $tqCount.hashCode());
        return result;
    }

    /**
     * Null fields print as the text "null", so an unset count and the string "null" look the same
     * here.
     */
    public String toString() {
        return "ByCountVo(studentCount=" + this.getStudentCount() + ", nullBedCount=" + this.getNullBedCount() + ", tqCount=" + this.getTqCount() + ")";
    }
}
