/*
 * Binds one row of a spreadsheet that removes people from access time slots: the slot name, a
 * student or staff number, and a failure-reason column.
 */
package com.welsatec.app.pojos.vo.user;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 按时段名称和学号移出门禁时段的一行；fail 写回失败表格
 */
@Data
public class DelUserTimeVo {

    /**
     * 时段名称，“前缀-名称”或“名称”
     */
    @Excel(name = "时段名称", width = 25)
    private String time;

    /**
     * 学生学号/工号
     */
    @Excel(name = "学号", width = 20)
    private String no;

    @Excel(name = "失败原因", width = 40)
    private String fail;
}
