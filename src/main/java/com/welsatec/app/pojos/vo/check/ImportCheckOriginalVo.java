/*
 * Holds one raw attendance record made of student, college, class, major, grade and dormitory
 * fields (building, floor, room, bed) plus leave and return times. Every field except the integer
 * id is plain text, and Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.welsatec.app.pojos.vo.check;

import lombok.Data;

/**
 * 原始考勤信息
 */
@Data
public class ImportCheckOriginalVo {
    private Integer id;

    /**
     * 出校时间
     */
    private String outTime;

    /**
     * 类型
     */
    private String type;

    /**
     * 学生类型
     */
    private String studentType;

    /**
     * 姓名
     */
    private String stName;

    /**
     * 学号
     */
    private String studentNo;

    /**
     * 学院名称
     */
    private String caName;

    /**
     * 班级名称
     */
    private String coName;

    /**
     * 专业名称
     */
    private String spName;

    /**
     * 年级
     */
    private String grade;

    /**
     * 班级年级
     */
    private String classGrade;

    /**
     * 楼
     */
    private String lou;

    /**
     * 楼层
     */
    private String floor;

    /**
     * 房间号
     */
    private String room;

    /**
     * 床位号
     */
    private String bed;

    /**
     * 销假时间
     */
    private String inTime;

}
