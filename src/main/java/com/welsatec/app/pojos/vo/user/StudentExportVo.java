/*
 * Defines one row of the student roster export. Each field with an Excel annotation becomes a
 * column headed by its name, with the location columns declared first. roomId and collegeId have
 * no annotation, so they travel with the row for grouping and lookup but are not written to the
 * sheet.
 */
package com.welsatec.app.pojos.vo.user;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 导出学生名单的一行（按床位导出时，空床位只有位置列）；roomId、collegeId 不导出
 */
@Data
public class StudentExportVo {

    @Excel(name = "宿舍区", width = 20)
    private String areaName;

    @Excel(name = "楼幢", width = 15)
    private String louName;

    @Excel(name = "楼层", width = 10)
    private String floorName;

    @Excel(name = "房间号", width = 10)
    private String roomName;

    @Excel(name = "床位号", width = 10)
    private String bedName;

    @Excel(name = "姓名", width = 15)
    private String name;

    @Excel(name = "学号", width = 20)
    private String studentNumber;

    @Excel(name = "性别", width = 10)
    private String sex;

    @Excel(name = "校区", width = 20)
    private String campusName;

    @Excel(name = "学院", width = 25)
    private String collegeName;

    @Excel(name = "专业", width = 25)
    private String specialtyName;

    @Excel(name = "年级", width = 10)
    private String grade;

    @Excel(name = "班级", width = 20)
    private String classGrade;

    @Excel(name = "手机号", width = 20)
    private String phone;

    /**
     * 房间id，按房间分组用
     */
    private String roomId;

    /**
     * 学院id
     */
    private String collegeId;
}
