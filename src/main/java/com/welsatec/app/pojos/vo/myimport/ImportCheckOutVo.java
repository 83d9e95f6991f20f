/*
 * Maps one row of a batch check-out spreadsheet by header name through EasyPOI: student number,
 * name and reason, plus a column for the failure reason.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 批量退宿导入的一行；fail 写回失败表格
 */
@Data
public class ImportCheckOutVo {

    @Excel(name = "学号", width = 20)
    private String no;

    @Excel(name = "姓名", width = 15)
    private String name;

    @Excel(name = "退宿原因", width = 40)
    private String reason;

    @Excel(name = "失败原因", width = 40)
    private String fail;
}
