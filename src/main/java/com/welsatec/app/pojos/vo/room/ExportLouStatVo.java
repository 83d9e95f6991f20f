/*
 * Carries per-lou statistics for export: five Integer counts plus louName and louId. Its equals,
 * hashCode and toString each walk the seven fields in declaration order. Equality and hashing
 * cover every field, including the identifying louId and louName, so two rows match only when all
 * their counts also agree.
 */
package com.welsatec.app.pojos.vo.room;

public class ExportLouStatVo {
    /**
     * Counts are boxed Integers, so null is its own state. A null count and a count of 0 are
     * unequal under equals and hash differently, contributing 43 versus 0.
     */
    private Integer roomCount;
    private Integer bedCount;
    private Integer roomNullBedCount;
    private Integer nullRoomCount;
    private Integer nullBebCount;
    private String louName;
    /**
     * louId takes part in equals like every other field, so two rows with the same louId but
     * different counts are not equal.
     */
    private String louId;

    public Integer getRoomCount() {
        return this.roomCount;
    }

    public Integer getBedCount() {
        return this.bedCount;
    }

    public Integer getRoomNullBedCount() {
        return this.roomNullBedCount;
    }

    public Integer getNullRoomCount() {
        return this.nullRoomCount;
    }

    public Integer getNullBebCount() {
        return this.nullBebCount;
    }

    public String getLouName() {
        return this.louName;
    }

    public String getLouId() {
        return this.louId;
    }

    public void setRoomCount(final Integer roomCount) {
        this.roomCount = roomCount;
    }

    public void setBedCount(final Integer bedCount) {
        this.bedCount = bedCount;
    }

    public void setRoomNullBedCount(final Integer roomNullBedCount) {
        this.roomNullBedCount = roomNullBedCount;
    }

    public void setNullRoomCount(final Integer nullRoomCount) {
        this.nullRoomCount = nullRoomCount;
    }

    public void setNullBebCount(final Integer nullBebCount) {
        this.nullBebCount = nullBebCount;
    }

    public void setLouName(final String louName) {
        this.louName = louName;
    }

    public void setLouId(final String louId) {
        this.louId = louId;
    }

    /**
     * Returns true only when all seven fields match pairwise. Two nulls count as a match and null
     * against a value as a mismatch. Integer fields compare by value rather than identity, so two
     * separately boxed 500s are equal.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ExportLouStatVo)) {
            return false;
        } else {
            ExportLouStatVo other = (ExportLouStatVo)o;
            // Calling canEqual on the other object keeps equality symmetric when a subclass
            // overrides canEqual to accept only its own type.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // The roomCount check breaks out of this block on a match; any mismatch falls
                // through to return false.
                label83: {
                    Object this$roomCount = this.getRoomCount();
                    Object other$roomCount = other.getRoomCount();
                    if (this$roomCount == null) {
                        if (other$roomCount == null) {
                            break label83;
                        }
                    } else if (this$roomCount.equals(other$roomCount)) {
                        break label83;
                    }

                    return false;
                }

                // From here each field returns false as soon as it differs, so the remaining
                // fields are not read.
                Object this$bedCount = this.getBedCount();
                Object other$bedCount = other.getBedCount();
                if (this$bedCount == null) {
                    if (other$bedCount != null) {
                        return false;
                    }
                } else if (!this$bedCount.equals(other$bedCount)) {
                    return false;
                }

                Object this$roomNullBedCount = this.getRoomNullBedCount();
                Object other$roomNullBedCount = other.getRoomNullBedCount();
                if (this$roomNullBedCount == null) {
                    if (other$roomNullBedCount != null) {
                        return false;
                    }
                } else if (!this$roomNullBedCount.equals(other$roomNullBedCount)) {
                    return false;
                }

                Object this$nullRoomCount = this.getNullRoomCount();
                Object other$nullRoomCount = other.getNullRoomCount();
                if (this$nullRoomCount == null) {
                    if (other$nullRoomCount != null) {
                        return false;
                    }
                } else if (!this$nullRoomCount.equals(other$nullRoomCount)) {
                    return false;
                }

                Object this$nullBebCount = this.getNullBebCount();
                Object other$nullBebCount = other.getNullBebCount();
                if (this$nullBebCount == null) {
                    if (other$nullBebCount != null) {
                        return false;
                    }
                } else if (!this$nullBebCount.equals(other$nullBebCount)) {
                    return false;
                }

                Object this$louName = this.getLouName();
                Object other$louName = other.getLouName();
                if (this$louName == null) {
                    if (other$louName != null) {
                        return false;
                    }
                } else if (!this$louName.equals(other$louName)) {
                    return false;
                }

                Object this$louId = this.getLouId();
                Object other$louId = other.getLouId();
                if (this$louId == null) {
                    if (other$louId != null) {
                        return false;
                    }
                } else if (!this$louId.equals(other$louId)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ExportLouStatVo;
    }

    /**
     * Each step multiplies the running value by 59 and adds the field's hash, or 43 for null. An
     * Integer hashes to its own value, so roomCount=3 with every other field null starts at
     * 1*59+3=62, then 62*59+43=3701.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $roomCount = this.getRoomCount();
        result = result * 59 + ($roomCount == null ? 43 : $roomCount.hashCode());
        Object $bedCount = this.getBedCount();
        result = result * 59 + ($bedCount == null ? 43 : $bedCount.hashCode());
        Object $roomNullBedCount = this.getRoomNullBedCount();
        result = result * 59 + ($roomNullBedCount == null ? 43 : $roomNullBedCount.hashCode());
        Object $nullRoomCount = this.getNullRoomCount();
        result = result * 59 + ($nullRoomCount == null ? 43 : $nullRoomCount.hashCode());
        Object $nullBebCount = this.getNullBebCount();
        result = result * 59 + ($nullBebCount == null ? 43 : $nullBebCount.hashCode());
        Object $louName = this.getLouName();
        result = result * 59 + ($louName == null ? 43 : $louName.hashCode());
        Object $louId = this.getLouId();
        // int arithmetic wraps silently. With all seven fields null the value goes 102, 6061,
        // 357642, 21100921, 1244954382, then wraps at the sixth step to 437864549 and ends at
        // 64204658. With other field values the result can be any int, including negative ones.
        result = result * 59 + ($louId == null ? 43 : $louId.hashCode());
        return result;
    }

    /**
     * Null fields are printed as the text "null".
     */
    public String toString() {
        return "ExportLouStatVo(roomCount=" + this.getRoomCount() + ", bedCount=" + this.getBedCount() + ", roomNullBedCount=" + this.getRoomNullBedCount() + ", nullRoomCount=" + this.getNullRoomCount() + ", nullBebCount=" + this.getNullBebCount() + ", louName=" + this.getLouName() + ", louId=" + this.getLouId() + ")";
    }
}
