/*
 * EasyPoi row model for an equipment spreadsheet, one field per column, with Lombok generating
 * getters, setters, equals and toString.
 */
package com.welsatec.app.pojos.vo.mode;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

@Data
public class ImportEquipmentVo {
    //器材名称
    @Excel(name = "器材名称",width = 20)
    private String name;
    //学区id
    @Excel(name = "学区名称",width = 25)
    private String campusId;
    //宿舍区id
    @Excel(name = "宿舍区",width = 25)
    private String areaId;
    //楼幢id
    @Excel(name = "楼幢名称",width = 20)
    private String louId;
    //楼层id
    @Excel(name = "楼层名称",width = 25)
    private String floorId;
    //存放位置
    @Excel(name = "存放位置",width = 30)
    private String address;
    //状态
    @Excel(name = "器材状态",width = 15)
    private String status;
    //失败原因
    @Excel(name = "失败原因",width = 25)
    private String fail;
}
