package com.welsatec.app.pojos.dto.investigate;

import cn.afterturn.easypoi.excel.annotation.Excel;

import lombok.Data;

/**
 * 导入查寝点的表格行，失败的行连同失败原因写回表格
 */
@Data
public class InspectQuestVo {
    /**
     * 查寝点名称
     */
    @Excel(name = "查寝点名称", width = 25)
    private String name;
    /**
     * 楼幢
     */
    @Excel(name = "楼幢", width = 20)
    private String lou;
    /**
     * 楼层
     */
    @Excel(name = "楼层", width = 15)
    private String floor;
    /**
     * 备注
     */
    @Excel(name = "备注", width = 30)
    private String remark;
    /**
     * 失败原因
     */
    @Excel(name = "失败原因", width = 30)
    private String fail;
}
