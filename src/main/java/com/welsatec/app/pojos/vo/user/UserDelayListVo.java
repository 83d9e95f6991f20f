/*
 * Holds one delayed-graduation row: the delay record's id, student number, years and reason,
 * joined with the student's profile, housing state and creation time for display.
 */
package com.welsatec.app.pojos.vo.user;

import lombok.Data;

import java.util.Date;

/**
 * 延毕（延迟离校）学生列表
 */
@Data
public class UserDelayListVo {

    /**
     * 延毕记录id
     */
    private Integer id;

    /**
     * 学号
     */
    private String userNo;

    /**
     * 延迟年限
     */
    private Integer year;

    /**
     * 延迟原因
     */
    private String remark;

    private String name;

    private Integer sex;

    private String phone;

    private String campusName;

    private String collegeName;

    private String specialtyName;

    private String grade;

    private String classGrade;

    /**
     * 住宿状态
     */
    private Integer state;

    private Date createTime;
}
