/*
 * Maps one spreadsheet row for EasyPOI import or export; each Excel name matches a column header,
 * and width sets that column's width in the sheet.
 */
package com.welsatec.app.pojos.dto;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

@Data
public class ImportAdjustmentVo {


    @Excel(name = "学号",width = 30.0)
    private String studentNumber;
    @Excel(name = "姓名",width = 25.0)
    private String name;
    @Excel(name = "楼栋",width = 20.0)
    private String louName;
    @Excel(name = "楼层",width = 20.0)
    private String floorName;
    @Excel(name = "房间",width = 20.0)
    private String roomName;

    @Excel(name = "调宿说明",width = 40.0)
    private String outText;


    @Excel(name = "失败原因",width = 80.0)
    private String fail;

}
