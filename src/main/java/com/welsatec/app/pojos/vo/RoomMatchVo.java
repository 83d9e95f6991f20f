/*
 * Describes one room as a match candidate: its location, bed counts, a match score and the list of
 * matched conditions.
 */
package com.welsatec.app.pojos.vo;

import java.util.List;

import lombok.Data;

@Data
public class RoomMatchVo {
    private Long roomId;
    private String roomNo;
    private String louName;
    private String floorName;
    private Integer sex;
    private Integer roomSizeType;
    private Integer totalBeds;
    private Integer availableBeds;
    private Integer matchScore;
    private List<String> matchedConditions;
}
