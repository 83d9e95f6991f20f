/*
 * Save payload linking a quest and title to integer louId and floorId values with their names;
 * only louId must be non-null.
 */
package com.welsatec.app.pojos.dto.investigate;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class InspectUserSaveDTO {

    private String questId;

    private String title;

    @NotNull(message = "需要楼id")
    private Integer louId;

    private String louName;

    private Integer floorId;

    private String floorName;

}
