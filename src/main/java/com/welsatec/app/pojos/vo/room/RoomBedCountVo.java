/*
 * Pairs a room count and a bed count, both as strings. Equality, hashing and text output are built
 * from the two fields in declaration order.
 */
package com.welsatec.app.pojos.vo.room;

public class RoomBedCountVo {
    /**
     * Stored as text, so "10" and "10.0" are unequal values and no numeric check happens on set.
     */
    private String roomCount;
    private String bedCount;

    public String getRoomCount() {
        return this.roomCount;
    }

    public String getBedCount() {
        return this.bedCount;
    }

    public void setRoomCount(final String roomCount) {
        this.roomCount = roomCount;
    }

    public void setBedCount(final String bedCount) {
        this.bedCount = bedCount;
    }

    /**
     * Equal only when both fields match, with two nulls counting as a match and null against a
     * value as a mismatch.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof RoomBedCountVo)) {
            return false;
        } else {
            RoomBedCountVo other = (RoomBedCountVo)o;
            // Going through the other object's canEqual keeps equals symmetric if a subclass
            // overrides canEqual to accept only its own type.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // roomCount is checked first: a match breaks out of this block, and anything else
                // falls to return false.
                label41: {
                    Object this$roomCount = this.getRoomCount();
                    Object other$roomCount = other.getRoomCount();
                    if (this$roomCount == null) {
                        if (other$roomCount == null) {
                            break label41;
                        }
                    } else if (this$roomCount.equals(other$roomCount)) {
                        break label41;
                    }

                    return false;
                }

                Object this$bedCount = this.getBedCount();
                Object other$bedCount = other.getBedCount();
                if (this$bedCount == null) {
                    if (other$bedCount != null) {
                        return false;
                    }
                } else if (!this$bedCount.equals(other$bedCount)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RoomBedCountVo;
    }

    /**
     * roomCount="1" with bedCount=null gives (1*59+49)*59+43 = 6415, because "1" hashes to 49.
     * Both null gives 102, then 6061.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $roomCount = this.getRoomCount();
        result = result * 59 + ($roomCount == null ? 43 : $roomCount.hashCode());
        Object $bedCount = this.getBedCount();
        result = result * 59 + ($bedCount == null ? 43 : $bedCount.hashCode());
        return result;
    }

    public String toString() {
        return "RoomBedCountVo(roomCount=" + this.getRoomCount() + ", bedCount=" + this.getBedCount() + ")";
    }
}
