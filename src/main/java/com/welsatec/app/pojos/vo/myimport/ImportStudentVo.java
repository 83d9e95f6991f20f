/*
 * Binds one student-import row by header name through EasyPOI. The sex column uses EasyPOI replace
 * pairs written as text_value: cell text 男 becomes 1 and 女 becomes 2 on import, and the reverse on
 * export. Every other column is carried as plain text for the import service to validate and
 * resolve. The fail column holds the reason a row was rejected when rows go into the failure
 * sheet.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 学生导入的一行；所有列按文字读入，fail 写回失败表格
 */
@Data
public class ImportStudentVo {

    @Excel(name = "校区", width = 20)
    private String campusName;

    @Excel(name = "学号", width = 20)
    private String studentNumber;

    @Excel(name = "姓名", width = 15)
    private String name;

    /**
     * 性别：1 男，2 女（表格里写“男”“女”或数字都可以）
     */
    @Excel(name = "性别", width = 10, replace = {"男_1", "女_2"})
    private String sex;

    @Excel(name = "学院", width = 25)
    private String collegeName;

    @Excel(name = "专业", width = 25)
    private String specialty;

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

    @Excel(name = "失败原因", width = 40)
    private String fail;
}
