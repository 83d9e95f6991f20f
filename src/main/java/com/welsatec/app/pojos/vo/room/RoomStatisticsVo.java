/*
 * Carries room counts, a remaining time and a building count, with Lombok-generated accessors.
 */
package com.welsatec.app.pojos.vo.room;

import lombok.Data;

@Data
public class RoomStatisticsVo {

    private Integer roomCount;
    private Integer completeCount;

    private Integer complianceCount;

    private Integer reportCount;

    private Long remainingTime;

    /**
     * As a primitive, this defaults to 0 when unset, while the Integer counts default to null.
     */
    private int buildings;

}
