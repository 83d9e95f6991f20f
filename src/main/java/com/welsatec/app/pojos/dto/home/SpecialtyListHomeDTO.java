/*
 * Query parameters in which both campusId and collegeId must be non-empty strings under Bean
 * Validation.
 */
package com.welsatec.app.pojos.dto.home;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class SpecialtyListHomeDTO {


    /**
     * 学区id
     */
    @NotEmpty(message = "需要学区编号")
    private String campusId;
    /**
     * 学院编号
     */
    @NotEmpty(message = "需要学院编号")
    private String collegeId;

}
