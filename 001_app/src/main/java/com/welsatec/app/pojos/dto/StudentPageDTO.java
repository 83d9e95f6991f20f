/*
 * Holds filter criteria for a paged student listing on top of PageDTO. Every filter is a nullable
 * String except the Boolean graduation flag.
 */
package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for these fields.
 */
@Data
public class StudentPageDTO extends PageDTO {

    private String state;

    /**
     * 学院id
     */
    private String collegeId;

    /**
     * 校区id
     */
    private String campusId;

    /**
     * 宿舍区id
     */
    private String assignId;

    /**
     * 年级
     */
    private String grade;

    /**
     * 性别
     */
    private String sex;

    /**
     * 等会判断字段 eq等于
     */
    private String eq;

    /**
     * 等会判断字段 type判断是样板间还是学生
     */
    private String type;

    /**
     * 安排寝室id为空条件
     */
    private String flag;

    /**
     * 获取安排寝室哪一楼的id
     */
    private String selectLouId;

    /**
     * 是否毕业
     */
    private Boolean isGraduation;
}
