/*
 * Describes a student who has lived on a bed for the home-page bed view, with Lombok supplying the
 * accessors.
 */
package com.welsatec.app.pojos.vo.home;

import lombok.Data;

import java.util.Date;

/**
 * 首页-床位上入住过的学生
 */
@Data
public class BedStudentHomeVo {
    /**
     * An Integer id, while the home-page bed view GetBedHomeVo uses a String id.
     */
    private Integer id;
    /** 姓名 */
    private String name;
    /** 学号 */
    private String studentNumber;
    /** 性别 */
    private Integer sex;
    /** 学院名称 */
    private String collegeName;
    /** 年级 */
    private String grade;
    /** 班级 */
    private String classGrade;
    /** 电话 */
    private String phone;
    /** 入住时间 */
    private Date checkInTime;
}
