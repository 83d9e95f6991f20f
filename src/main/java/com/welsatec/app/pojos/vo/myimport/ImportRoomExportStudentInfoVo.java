/*
 * Binds one spreadsheet row by header name through EasyPOI's Excel annotation. The same class
 * serves both the room list that is read in and the student rows that are written out. Each width
 * applies to its column in the written sheet.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 按导入的房间（楼幢、楼层、房间）导出入住学生：读入时只填前三列，
 * 查询结果每个入住学生一行，查不到的房间在备注里写原因
 */
@Data
public class ImportRoomExportStudentInfoVo {

    @Excel(name = "楼幢", width = 20)
    private String lou;

    @Excel(name = "楼层", width = 15)
    private String floor;

    @Excel(name = "房间", width = 15)
    private String room;

    @Excel(name = "床位号", width = 15)
    private String bed;

    @Excel(name = "姓名", width = 15)
    private String name;

    @Excel(name = "学号", width = 20)
    private String studentNumber;

    @Excel(name = "性别", width = 10)
    private String sex;

    @Excel(name = "学院", width = 25)
    private String collegeName;

    @Excel(name = "专业", width = 25)
    private String specialtyName;

    @Excel(name = "年级", width = 10)
    private String grade;

    @Excel(name = "班级", width = 20)
    private String classGrade;

    @Excel(name = "电话", width = 20)
    private String phone;

    @Excel(name = "备注", width = 40)
    private String remark;
}
