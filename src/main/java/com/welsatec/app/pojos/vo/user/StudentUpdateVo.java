/*
 * Binds one row of a batch student-update sheet by header name. The student number picks the
 * target student, and the other columns carry the new values as text. The sex replace pairs turn 男
 * into 1 and 女 into 2. Unlike ImportStudentVo, it has no failure-reason column and names the major
 * field majorName.
 */
package com.welsatec.app.pojos.vo.user;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 批量修改学生信息的一行，按学号找学生；列与学生导入相同
 */
@Data
public class StudentUpdateVo {

    @Excel(name = "学号", width = 20)
    private String no;

    @Excel(name = "姓名", width = 15)
    private String name;

    /**
     * 性别：1 男，2 女（表格里写“男”“女”或数字都可以）
     */
    @Excel(name = "性别", width = 10, replace = {"男_1", "女_2"})
    private String sex;

    @Excel(name = "校区", width = 20)
    private String campusName;

    @Excel(name = "学院", width = 25)
    private String collegeName;

    @Excel(name = "专业", width = 25)
    private String majorName;

    @Excel(name = "年级", width = 10)
    private String grade;

    @Excel(name = "班级", width = 20)
    private String classGrade;

    @Excel(name = "学制", width = 10)
    private String educationalSystem;

    /**
     * 学生类型编号
     */
    @Excel(name = "学生类型", width = 10)
    private String type;

    @Excel(name = "手机号", width = 20)
    private String phone;

    @Excel(name = "国籍", width = 15)
    private String nationality;

    @Excel(name = "护照号码", width = 25)
    private String passportNumber;

    @Excel(name = "咨询老师姓名", width = 15)
    private String counselorName;

    @Excel(name = "咨询老师电话", width = 20)
    private String counselorPhone;
}
