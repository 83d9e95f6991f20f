package com.welsatec.app.pojos.dto.home;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <pre>
 * 首页楼学生列表
 * </pre>
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StudentListHomeDTO extends PageDTO {

    /**
     * 学区id
     */
    private String campusId;
    /**
     * 楼id
     */
    private String louId;
    /**
     * 性别
     */
    private String sex;
    /**
     * 学院编号
     */
    private String collegeId;
    /**
     * 专业编号
     */
    private String specialtyId;
    /**
     * 年级
     */
    private String grade;

}
