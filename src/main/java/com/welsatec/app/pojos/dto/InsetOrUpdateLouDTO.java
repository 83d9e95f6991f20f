/*
 * Input for adding or editing a building; campus, name, area and sort order are required.
 */
package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @Description: 新增或修改楼栋DTO
 */
@Data
public class InsetOrUpdateLouDTO {

    /**
     * Unconstrained, so null passes validation.
     */
    private Integer id;

    @NotNull
    private Integer campusId;

    @NotEmpty
    private String louDong;

    @NotEmpty
    private String areaId;

    /**
     * Any non-null value passes.
     */
    @NotNull(message = "需要排序")
    private Integer seq;

    private String userType;

    private Integer orientation;

}
