/*
 * Carries the input for starting a dispatch: student ids and bed ids as single Strings plus a
 * custom name. equals, hashCode and toString cover all three fields through their getters. The
 * property is spelled customName here while DmModeStudentCheckAssign uses customname, so their
 * getters differ in name.
 */
package com.welsatec.app.pojos.dto;

/**
 * <p>
 * 开始分派的实体
 * </p>
 */

public class BeganDispatchDTO {
    /**
     * 检查学生ids
     */
    private String stCheckeds;

    /**
     * 床位ids
     */
    private String bedCheckeds;

    /**
     * This free-text name has no validation, so null and empty strings are both accepted.
     */
    private String customName;

    public String getStCheckeds() {
        return stCheckeds;
    }

    public String getBedCheckeds() {
        return bedCheckeds;
    }

    public String getCustomName() {
        return customName;
    }

    public void setStCheckeds(String stCheckeds) {
        this.stCheckeds = stCheckeds;
    }

    public void setBedCheckeds(String bedCheckeds) {
        this.bedCheckeds = bedCheckeds;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BeganDispatchDTO)) return false;
        final BeganDispatchDTO other = (BeganDispatchDTO) o;
        // Checking the other side's canEqual keeps equality symmetric when a subclass overrides
        // it.
        if (!other.canEqual((Object) this)) return false;
        final Object this$stCheckeds = this.getStCheckeds();
        final Object other$stCheckeds = other.getStCheckeds();
        // Two null id strings compare equal; otherwise String.equals decides, so any difference in
        // the text, including order or spacing, makes them unequal.
        if (this$stCheckeds == null ? other$stCheckeds != null : !this$stCheckeds.equals(other$stCheckeds)) return false;
        final Object this$bedCheckeds = this.getBedCheckeds();
        final Object other$bedCheckeds = other.getBedCheckeds();
        if (this$bedCheckeds == null ? other$bedCheckeds != null : !this$bedCheckeds.equals(other$bedCheckeds))
            return false;
        final Object this$customName = this.getCustomName();
        final Object other$customName = other.getCustomName();
        if (this$customName == null ? other$customName != null : !this$customName.equals(other$customName))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BeganDispatchDTO;
    }

    @Override
    public int hashCode() {
        // Uses multiplier 59 and 43 for null; with all three fields null the result runs 1, 102,
        // 6061, 357642.
        final int PRIME = 59;
        int result = 1;
        final Object $stCheckeds = this.getStCheckeds();
        result = result * PRIME + ($stCheckeds == null ? 43 : $stCheckeds.hashCode());
        final Object $bedCheckeds = this.getBedCheckeds();
        result = result * PRIME + ($bedCheckeds == null ? 43 : $bedCheckeds.hashCode());
        final Object $customName = this.getCustomName();
        result = result * PRIME + ($customName == null ? 43 : $customName.hashCode());
        return result;
    }

    /**
     * Prints the raw field values, so null fields appear as the text null.
     */
    @Override
    public String toString() {
        return "BeganDispatchDTO(stCheckeds=" + this.getStCheckeds() + ", bedCheckeds=" + this.getBedCheckeds() + ", customName=" + this.getCustomName() + ")";
    }
}
