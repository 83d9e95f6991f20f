/*
 * Request body for a batch room edit in which only floorId is required by validation.
 */
package com.welsatec.app.pojos.dto.floor;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class BatchEditRoomDTO {

    @NotNull(message = "缺少楼栋id")
    private Integer floorId;
    private String religious;
    private Integer roomSizeType;

}
