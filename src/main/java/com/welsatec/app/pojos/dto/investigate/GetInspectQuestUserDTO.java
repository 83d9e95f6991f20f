/*
 * Query for a quest's users, filtered by louId and optionally by floorId and type.
 */
package com.welsatec.app.pojos.dto.investigate;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class GetInspectQuestUserDTO {
    @NotEmpty(message = "需要任务id")
    private String questId;

    @NotNull(message = "需要楼id")
    private String louId;

    private String floorId;

    private Integer type;

}
