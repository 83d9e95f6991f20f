/*
 * Spreadsheet row giving a student number's delay years and reason, both as text, plus a column
 * for that row's failure reason.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

@Data
public class ImportStudentDelayVo {

    @Excel(name = "学号",width = 25)
    private String no;

    @Excel(name = "延迟年限" , width = 15)
    private String year;

    @Excel(name = "延迟原因" , width = 40)
    private String remark;

    @Excel(name = "失败原因", width = 40)
    private String fail;
}
