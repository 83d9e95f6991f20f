package com.welsatec.app.pojos.vo.app;

import lombok.Data;

import java.util.List;

/**
 * 移动端主页用户信息：学生取学生视图，管理员另带所管楼栋和权限
 */
@Data
public class IndexStudentVo {
    /**
     * Student or manager id. For managers, studentNumber holds the account and tubeLou and
     * jurisdiction are filled.
     */
    private String id;
    /** 姓名 */
    private String name;
    /** 手机号 */
    private String phone;
    /** 学号 / 账号 */
    private String studentNumber;
    /** 学院 */
    private String collegeName;
    /** 专业 */
    private String specialtyName;
    /** 班级 */
    private String classGrade;
    /** 楼栋 */
    private String louName;
    /** 房间号 */
    private String roomNo;
    /** 床位 */
    private String bedName;
    /** 管理的楼栋（管理员） */
    private List<String> tubeLou;
    /** 权限（管理员） */
    private List<String> jurisdiction;
}
