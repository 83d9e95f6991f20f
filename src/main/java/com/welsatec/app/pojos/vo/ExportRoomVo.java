/*
 * Defines one Excel export row per room; easypoi writes each @Excel field as a column headed by
 * its name, 20 wide.
 */
package com.welsatec.app.pojos.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 导出宿舍区房间信息（每个房间一行）
 */
@Data
public class ExportRoomVo {

    @Excel(name = "楼栋", width = 20)
    private String louName;

    @Excel(name = "楼层", width = 20)
    private String floorName;

    @Excel(name = "房间号", width = 20)
    private String roomNo;

    @Excel(name = "床位数量", width = 20)
    private Integer bedCount;

    @Excel(name = "已入住", width = 20)
    private Integer checkInCount;

    /**
     * Filled in by the caller; nothing in this class ties it to bedCount and checkInCount.
     */
    @Excel(name = "空床位", width = 20)
    private Integer nullBedCount;
}
