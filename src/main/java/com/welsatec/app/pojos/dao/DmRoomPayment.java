/*
 * Maps one row of table dm_room_payment through MyBatis-Plus on top of NewBaseDAO, holding a room
 * size type and two rate standards as Integer columns. Each field carries a Bean Validation
 * @NotNull whose message is reported when a validated request leaves it out. equals, hashCode and
 * toString cover only these three fields; NewBaseDAO state is not compared.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;

import javax.validation.constraints.NotNull;

@TableName("dm_room_payment")
public class DmRoomPayment extends NewBaseDAO {

    /**
     * The constraint is checked only when a validator runs on this object; it rejects null but
     * lets 0 or negative numbers through.
     */
    @NotNull(message = "请选择房型")
    @TableField("room_size_type")
    private Integer roomSizeType;

    @NotNull(message = "请输入月租标准")
    @TableField("payment_standard")
    private Integer paymentStandard;

    /**
     * The rates are Integers, so they hold whole numbers only and a fractional amount cannot be
     * stored here.
     */
    @NotNull(message = "请输入日租标准")
    @TableField("daily_rate")
    private Integer dailyRate;

    public Integer getRoomSizeType() {
        return roomSizeType;
    }

    public Integer getPaymentStandard() {
        return paymentStandard;
    }

    public Integer getDailyRate() {
        return dailyRate;
    }

    public void setRoomSizeType(Integer roomSizeType) {
        this.roomSizeType = roomSizeType;
    }

    public void setPaymentStandard(Integer paymentStandard) {
        this.paymentStandard = paymentStandard;
    }

    public void setDailyRate(Integer dailyRate) {
        this.dailyRate = dailyRate;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DmRoomPayment)) return false;
        final DmRoomPayment other = (DmRoomPayment) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass narrows it.
        if (!other.canEqual((Object) this)) return false;
        final Object this$roomSizeType = this.getRoomSizeType();
        final Object other$roomSizeType = other.getRoomSizeType();
        if (this$roomSizeType == null ? other$roomSizeType != null : !this$roomSizeType.equals(other$roomSizeType))
            return false;
        final Object this$paymentStandard = this.getPaymentStandard();
        final Object other$paymentStandard = other.getPaymentStandard();
        if (this$paymentStandard == null ? other$paymentStandard != null : !this$paymentStandard.equals(other$paymentStandard))
            return false;
        final Object this$dailyRate = this.getDailyRate();
        final Object other$dailyRate = other.getDailyRate();
        if (this$dailyRate == null ? other$dailyRate != null : !this$dailyRate.equals(other$dailyRate)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DmRoomPayment;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 59 and uses 43 for null; roomSizeType 2,
        // paymentStandard 800 and dailyRate 30 give 1*59+2=61, then 61*59+800=4399, then
        // 4399*59+30=259571.
        final int PRIME = 59;
        int result = 1;
        final Object $roomSizeType = this.getRoomSizeType();
        result = result * PRIME + ($roomSizeType == null ? 43 : $roomSizeType.hashCode());
        final Object $paymentStandard = this.getPaymentStandard();
        result = result * PRIME + ($paymentStandard == null ? 43 : $paymentStandard.hashCode());
        final Object $dailyRate = this.getDailyRate();
        result = result * PRIME + ($dailyRate == null ? 43 : $dailyRate.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DmRoomPayment(roomSizeType=" + this.getRoomSizeType() + ", paymentStandard=" + this.getPaymentStandard() + ", dailyRate=" + this.getDailyRate() + ")";
    }
}
