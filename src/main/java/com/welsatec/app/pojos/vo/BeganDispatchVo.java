/*
 * Spreadsheet row, mapped by easypoi annotations, with a student's campus, name, sex, number,
 * grade, class, college and major plus a failure reason text. Headers and column widths come from
 * each @Excel.
 */
package com.welsatec.app.pojos.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

@Data
public class BeganDispatchVo {

    @Excel(name = "校区", width = 25)
    private String caName;
    @Excel(name = "姓名", width = 20)
    private String name;
    @Excel(name = "性别", width = 10)
    private String sex;
    @Excel(name = "学号", width = 20)
    private String studentNumber;
    @Excel(name = "年级", width = 20)
    private String grade;
    @Excel(name = "班级", width = 20)
    private String classGrade;
    @Excel(name = "学院", width = 25)
    private String coName;
    @Excel(name = "专业", width = 25)
    private String spName;
    @Excel(name = "失败原因", width = 40)
    private String fail;


}
