/*
 * Carries a student export request: paging inherited from PageDTO plus optional string filters.
 * Only type is required. Equality ignores superclass fields, so requests that differ only in
 * paging compare equal.
 */
package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import javax.validation.constraints.NotNull;

/**
 * @Description 学生导出
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class StudentExportDTO extends PageDTO {
    private String campusId;//校区id
    private String collegeId;//学院id
    private String specialtyId;//专业id
    private String grade;//年级
    private String classGrade;//班级
    private String state;//状态
    private String sex;//性别
    private String eq;//条件
    private String selectLouId;//选中楼id
    @NotNull
    private Integer type;

    private String sexType/*宿舍性别*/;

    /**
     * As a boxed Boolean, this can be null as well as true or false.
     */
    private Boolean isGraduation;

}
