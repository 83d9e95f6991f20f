package com.welsatec.app.pojos.vo.app;

import lombok.Data;

/**
 * 移动端学生入住情况列表
 */
@Data
public class CheckInRecordVo {
    /** 学生id */
    private Integer id;
    /** 姓名 */
    private String name;
    /** 学号 */
    private String studentNumber;
    /** 性别 */
    private Integer sex;
    /** 手机号 */
    private String phone;
    /** 学院 */
    private String collegeName;
    /** 专业 */
    private String specialtyName;
    /** 班级 */
    private String classGrade;
    /** 楼栋 */
    private String louName;
    /** 楼层 */
    private String floorName;
    /** 房间号 */
    private String roomNo;
    /** 床位 */
    private String bedName;
    /** 入住状态 */
    private String state;
}
