/*
 * Binds one access-time import row by header name: the time slot name, one or more student
 * numbers, and a failure-reason column.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 门禁时段人员导入的一行：时段名称写成“前缀-名称”，学号可逗号分隔多个
 */
@Data
public class ImportTimeUserVo {

    @Excel(name = "时段名称", width = 25)
    private String name;

    @Excel(name = "学号", width = 50)
    private String no;

    @Excel(name = "失败原因", width = 40)
    private String fail;
}
