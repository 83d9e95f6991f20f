/*
 * EasyPoi export row where each line names a place from area down to bed.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * Lombok supplies the getters that give EasyPoi each cell value.
 */
@Data
public class ExportCollegeNullRoomVo {
    @Excel(name = "宿舍区",width = 35)
    private String areaName;
    @Excel(name = "楼幢",width = 30)
    private String louName;
    @Excel(name = "楼层",width = 20)
    private String floorName;
    @Excel(name = "房间号",width = 20)
    private String roomName;
    @Excel(name = "床位号",width = 20)
    private String bedName;
}
