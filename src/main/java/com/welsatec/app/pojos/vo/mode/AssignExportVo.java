/*
 * Export row for dormitory assignment results, naming the student, building, floor, room and bed,
 * with a wide column for that row's failure reason.
 */
package com.welsatec.app.pojos.vo.mode;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

@Data
public class AssignExportVo {
    @Excel(name = "姓名",width = 25)
    private String name;

    @Excel(name = "学号",width = 30)
    private String studentNumber;

    @Excel(name = "楼栋",width = 20)
    private String louName;

    @Excel(name = "楼层",width = 20)
    private String floorName;

    @Excel(name = "房号",width = 20)
    private String roomName;

    @Excel(name = "床号",width = 20)
    private String number;

    @Excel(name = "失败原因",width = 80)
    private String fail;

}
