/*
 * Query parameters where only campusId is validated, and whose public fields can be read without
 * the Lombok accessors.
 */
package com.welsatec.app.pojos.dto.home;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class CollegeHomeDTO {

    /**
     * 学区id
     */
    @NotEmpty(message = "需要学区编号")
    public String campusId;
    /**
     * 学院编号
     */
    public String collegeId;
    /**
     * 日期
     */
    public String date;

}
