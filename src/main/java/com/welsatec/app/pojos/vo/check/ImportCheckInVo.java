/*
 * Check-in change spreadsheet row bound column by column through Easypoi: each @Excel name is the
 * header text matched on import and written on export, and width sets the column's width. Lombok
 * @Data generates the accessors Easypoi uses to read and fill the fields.
 */
package com.welsatec.app.pojos.vo.check;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

@Data
public class ImportCheckInVo {

    //入住编号（请勿修改）
    @Excel(name = "编号(请勿修改)", width = 15.0)
    private Integer id;

    /**
     * Times are kept as text, so no date parsing happens when cells are bound.
     */
    @Excel(name = "变更时间", width = 25.0)
    private String outTime;

    @Excel(name = "变更类型", width = 10.0)
    private String type;

    @Excel(name = "学生类型", width = 15.0)
    private String studentType;

    @Excel(name = "姓名", width = 15.0)
    private String stName;

    //学号
    @Excel(name = "学号", width = 15.0)
    private String studentNo;

    @Excel(name = "校区", width = 15.0)
    private String caName;

    @Excel(name = "学院", width = 20.0)
    private String coName;

    @Excel(name = "专业", width = 30.0)
    private String spName;

    @Excel(name = "年级", width = 15.0)
    private String grade;

    @Excel(name = "班级", width = 25.0)
    private String classGrade;

    @Excel(name = "楼栋", width = 15.0)
    private String lou;

    @Excel(name = "楼层", width = 15.0)
    private String floor;

    @Excel(name = "房号", width = 15.0)
    private String room;

    @Excel(name = "床位号", width = 15.0)
    private String bed;

    @Excel(name = "入住时间", width = 25.0)
    private String inTime;

    @Excel(name = "变更说明", width = 15.0)
    private String outText;

    @Excel(name = "是否确认", width = 15.0)
    private String status;

    @Excel(name = "错误信息", width = 25.0)
    private String errorMessage;


}
