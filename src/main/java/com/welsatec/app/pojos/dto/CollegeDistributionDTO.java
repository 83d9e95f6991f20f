/*
 * Pairs a required manager id with a list of college ids; only the manager id carries a validation
 * constraint. equals, hashCode and toString cover both fields.
 */
package com.welsatec.app.pojos.dto;

import java.util.List;

import javax.validation.constraints.NotNull;

public class CollegeDistributionDTO {


    /**
     * This list has no constraint, so null, an empty list or duplicate ids all pass validation.
     */
    private List<Integer> collegeIds;

    /**
     * Rejects only null; the value itself is not range-checked.
     */
    @NotNull(message = "需要管理员id")
    private Integer managerId;

    public List<Integer> getCollegeIds() {
        return collegeIds;
    }

    public Integer getManagerId() {
        return managerId;
    }

    public void setCollegeIds(List<Integer> collegeIds) {
        this.collegeIds = collegeIds;
    }

    public void setManagerId(Integer managerId) {
        this.managerId = managerId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CollegeDistributionDTO)) return false;
        final CollegeDistributionDTO other = (CollegeDistributionDTO) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$collegeIds = this.getCollegeIds();
        final Object other$collegeIds = other.getCollegeIds();
        // Delegates to List.equals, so both lists must hold equal elements in the same order;
        // [1,2] and [2,1] are unequal.
        if (this$collegeIds == null ? other$collegeIds != null : !this$collegeIds.equals(other$collegeIds))
            return false;
        final Object this$managerId = this.getManagerId();
        final Object other$managerId = other.getManagerId();
        if (this$managerId == null ? other$managerId != null : !this$managerId.equals(other$managerId)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CollegeDistributionDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // List.hashCode also depends on element order, so reordering the ids changes this hash, in
        // line with equals.
        final Object $collegeIds = this.getCollegeIds();
        result = result * PRIME + ($collegeIds == null ? 43 : $collegeIds.hashCode());
        final Object $managerId = this.getManagerId();
        result = result * PRIME + ($managerId == null ? 43 : $managerId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString, for example collegeIds=[1, 2].
        return "CollegeDistributionDTO(collegeIds=" + this.getCollegeIds() + ", managerId=" + this.getManagerId() + ")";
    }
}
