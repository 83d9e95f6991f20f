/*
 * Paging request for student lists that adds string filters and a graduation flag to PageDTO;
 * equality ignores the superclass fields.
 */
package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class StudentPageDTO extends PageDTO {

    private String state;

    private String collegeId;

    private String campusId;

    private String assignId;

    private String grade;

    private String sex;

    private String eq;

    private String type;

    private String flag;

    private String selectLouId;

    private String roomNo;

    /**
     * This is a boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean isGraduation;
}
