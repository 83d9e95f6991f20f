/*
 * Row bean for an easypoi spreadsheet export of a student with campus, college, major, class,
 * building, floor, room and bed. Each @Excel name becomes a column header and width sets the
 * column width. Lombok @Data supplies the accessors easypoi reads.
 */
package com.welsatec.app.pojos.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.afterturn.easypoi.excel.annotation.ExcelIgnore;
import lombok.Data;

@Data
public class AssignExport {
    @Excel(name = "校区", width = 20)
    private String caName;

    @Excel(name = "学生名称",width = 15)
    private String name;

    /**
     * easypoi replace entries read text_value, so a stored 1 is written as 男 and a stored 2 as 女.
     */
    @Excel(name = "学生性别", replace = {"男_1", "女_2"})
    private String stSex;

    @Excel(name = "学生学院",width = 25)
    private String coName;

    @Excel(name = "学生专业",width = 35)
    private String spName;

    @Excel(name = "学生学号",width = 13)
    private String studentNumber;

    @Excel(name = "学生年级")
    private String grade;

    @Excel(name = "学生班级",width = 25)
    private String classGrade;

    @Excel(name = "学生入住状态")
    @ExcelIgnore
    private String stState;

    @Excel(name = "楼栋",width = 12)
    private String louName;

    @Excel(name = "楼层")
    private String floorName;

    @Excel(name = "房号")
    private String roomNo;

    @Excel(name = "床号")
    private String number;

    @Excel(name = "床位状态")
    @ExcelIgnore
    private String rmState;

    @Excel(name = "楼层性别")
    private String flSex;
}
