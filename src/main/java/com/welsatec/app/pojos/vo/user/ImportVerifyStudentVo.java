/*
 * Binds one row of a room-check spreadsheet by header name. The same object is read with its first
 * four columns filled and written back with the remark column set.
 */
package com.welsatec.app.pojos.vo.user;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 学生房间校验的一行：读入学号、姓名、楼栋、房间号，写回校验结果
 */
@Data
public class ImportVerifyStudentVo {

    @Excel(name = "学号", width = 20)
    private String no;

    @Excel(name = "姓名", width = 15)
    private String name;

    @Excel(name = "楼栋", width = 20)
    private String lou;

    @Excel(name = "房间号", width = 15)
    private String room;

    /**
     * 校验结果：通过为空，否则为不匹配的原因
     */
    @Excel(name = "备注", width = 40)
    private String remark;
}
