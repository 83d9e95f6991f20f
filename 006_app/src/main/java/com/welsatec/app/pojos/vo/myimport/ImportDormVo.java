/*
 * Row model for a dormitory spreadsheet read or written by EasyPoi, where each @Excel name is the
 * column header.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * All fields are Strings, so numeric columns such as bed count stay as text with no parsing here.
 */
@Data
public class ImportDormVo {
    //校区
    @Excel(name = "校区",width = 25)
    private String campus;
    //宿舍区
    @Excel(name = "宿舍区",width = 25)
    private String area;
    //楼幢
    @Excel(name = "楼栋",width = 25)
    private String louName;
    //楼层
    @Excel(name = "楼层",width = 20)
    private String floor;
    //房号
    @Excel(name = "房号",width = 20)
    private String roomNo;
    //床位数量
    @Excel(name = "床位数量",width = 15)
    private String bedCount;
    //楼层类型
    @Excel(name = "楼层类型",width = 25)
    private String type;
    //失败原因
    @Excel(name = "失败原因",width = 50)
    private String fail;
    }
