/*
 * Binds one scholarship record row by header name. Every column, both dates included, is a String,
 * so cells of any format are read in as text and left for the service to check. The fail column
 * carries a rejected row's reason.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 奖学金记录导入的一行（表头在第一行）；时间按文字读入，由服务解析
 */
@Data
public class ImportScholarshipRecordVo {

    @Excel(name = "学号", width = 20)
    private String studentNumber;

    @Excel(name = "姓名", width = 15)
    private String studentName;

    @Excel(name = "奖学金名称", width = 25)
    private String typeName;

    @Excel(name = "开始时间", width = 20)
    private String startTime;

    @Excel(name = "结束时间", width = 20)
    private String endTime;

    @Excel(name = "备注", width = 30)
    private String remark;

    @Excel(name = "失败原因", width = 50)
    private String fail;
}
