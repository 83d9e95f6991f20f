/*
 * Holds six count values as strings: rzCount, rzRoomCount, rzBedCount, nullRoomCount, nullBedCount
 * and roomNullBedCount. Value equality, hashing and toString each visit the six fields in
 * declaration order, and every field affects all three.
 */
package com.welsatec.app.pojos.vo.room;

public class RoomCountVo {
    /**
     * Every count is a String, so callers convert to numbers themselves and equality is textual:
     * "5" and " 5" differ.
     */
    private String rzCount;
    private String rzRoomCount;
    private String rzBedCount;
    private String nullRoomCount;
    /**
     * nullRoomCount, nullBedCount and roomNullBedCount are independent fields; setting one never
     * changes another.
     */
    private String nullBedCount;
    private String roomNullBedCount;

    public String getRzCount() {
        return this.rzCount;
    }

    public String getRzRoomCount() {
        return this.rzRoomCount;
    }

    public String getRzBedCount() {
        return this.rzBedCount;
    }

    public String getNullRoomCount() {
        return this.nullRoomCount;
    }

    public String getNullBedCount() {
        return this.nullBedCount;
    }

    public String getRoomNullBedCount() {
        return this.roomNullBedCount;
    }

    public void setRzCount(final String rzCount) {
        this.rzCount = rzCount;
    }

    public void setRzRoomCount(final String rzRoomCount) {
        this.rzRoomCount = rzRoomCount;
    }

    public void setRzBedCount(final String rzBedCount) {
        this.rzBedCount = rzBedCount;
    }

    public void setNullRoomCount(final String nullRoomCount) {
        this.nullRoomCount = nullRoomCount;
    }

    public void setNullBedCount(final String nullBedCount) {
        this.nullBedCount = nullBedCount;
    }

    public void setRoomNullBedCount(final String roomNullBedCount) {
        this.roomNullBedCount = roomNullBedCount;
    }

    /**
     * Returns false at the first field that differs, checking the fields in declaration order. Two
     * nulls match; null against a string does not.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof RoomCountVo)) {
            return false;
        } else {
            RoomCountVo other = (RoomCountVo)o;
            // Checking canEqual on the other side lets a subclass that overrides canEqual decline
            // equality with a base instance, which keeps equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Leaving this block by break means rzCount matched; reaching its end returns
                // false.
                label83: {
                    Object this$rzCount = this.getRzCount();
                    Object other$rzCount = other.getRzCount();
                    if (this$rzCount == null) {
                        if (other$rzCount == null) {
                            break label83;
                        }
                    } else if (this$rzCount.equals(other$rzCount)) {
                        break label83;
                    }

                    return false;
                }

                // Each remaining field returns false at once on a mismatch, so later fields are
                // only read when all earlier ones matched.
                Object this$rzRoomCount = this.getRzRoomCount();
                Object other$rzRoomCount = other.getRzRoomCount();
                if (this$rzRoomCount == null) {
                    if (other$rzRoomCount != null) {
                        return false;
                    }
                } else if (!this$rzRoomCount.equals(other$rzRoomCount)) {
                    return false;
                }

                Object this$rzBedCount = this.getRzBedCount();
                Object other$rzBedCount = other.getRzBedCount();
                if (this$rzBedCount == null) {
                    if (other$rzBedCount != null) {
                        return false;
                    }
                } else if (!this$rzBedCount.equals(other$rzBedCount)) {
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

                Object this$nullBedCount = this.getNullBedCount();
                Object other$nullBedCount = other.getNullBedCount();
                if (this$nullBedCount == null) {
                    if (other$nullBedCount != null) {
                        return false;
                    }
                } else if (!this$nullBedCount.equals(other$nullBedCount)) {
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

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RoomCountVo;
    }

    /**
     * Multiplies the running value by 59 and adds each field's String hash, or 43 for null. The
     * fields go in the same order as equals, so equal objects hash alike.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $rzCount = this.getRzCount();
        result = result * 59 + ($rzCount == null ? 43 : $rzCount.hashCode());
        Object $rzRoomCount = this.getRzRoomCount();
        result = result * 59 + ($rzRoomCount == null ? 43 : $rzRoomCount.hashCode());
        Object $rzBedCount = this.getRzBedCount();
        result = result * 59 + ($rzBedCount == null ? 43 : $rzBedCount.hashCode());
        Object $nullRoomCount = this.getNullRoomCount();
        result = result * 59 + ($nullRoomCount == null ? 43 : $nullRoomCount.hashCode());
        Object $nullBedCount = this.getNullBedCount();
        result = result * 59 + ($nullBedCount == null ? 43 : $nullBedCount.hashCode());
        Object $roomNullBedCount = this.getRoomNullBedCount();
        result = result * 59 + ($roomNullBedCount == null ? 43 : $roomNullBedCount.hashCode());
        // With all six fields null the sequence is 102, 6061, 357642, 21100921, 1244954382, then
        // 437864549 after the sixth step wraps past the int range. With other values the result
        // can also come out negative.
        return result;
    }

    /**
     * Null fields appear as the text "null", so an unset count and the string "null" print
     * identically.
     */
    public String toString() {
        return "RoomCountVo(rzCount=" + this.getRzCount() + ", rzRoomCount=" + this.getRzRoomCount() + ", rzBedCount=" + this.getRzBedCount() + ", nullRoomCount=" + this.getNullRoomCount() + ", nullBedCount=" + this.getNullBedCount() + ", roomNullBedCount=" + this.getRoomNullBedCount() + ")";
    }
}
