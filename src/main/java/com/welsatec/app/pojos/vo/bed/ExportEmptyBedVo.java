/*
 * Holds one row of the empty-bed Excel export; easypoi's @Excel turns each field into a column,
 * taking header and width from the annotation.
 */
package com.welsatec.app.pojos.vo.bed;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 导出空缺床位名单
 *
 */
@Data
public class ExportEmptyBedVo {
    @Excel(name = "宿舍区",width = 30)
    private String areaName;
    @Excel(name = "楼幢",width = 20)
    private String louNo;
    @Excel(name = "楼层",width = 20)
    private String floorNo;
    @Excel(name = "楼层类型",width = 20)
    private String floorSex;
    @Excel(name = "房间号",width = 20)
    private String roomNo;
    @Excel(name = "床位号",width = 20)
    private String number;
    /**
     * Creation time is a String, so any date formatting must happen before the value is set.
     */
    @Excel(name = "创建时间",width = 30)
    private String createTime;
}
