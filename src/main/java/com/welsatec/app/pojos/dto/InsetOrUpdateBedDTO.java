package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * @Description: 新增或修改床位DTO
 * Occupancy (state, studentId) is left to check-in and check-out.
 */
@Data
public class InsetOrUpdateBedDTO {

    /**
     * 床位id，为空时新增
     */
    private Integer id;

    /**
     * 房间id
     */
    private Integer roomId;

    /**
     * 床位号
     */
    private String number;
}
