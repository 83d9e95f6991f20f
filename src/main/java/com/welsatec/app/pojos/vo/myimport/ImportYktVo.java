/*
 * EasyPoi row model with three text columns; no width is set, so the default applies.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

@Data
public class ImportYktVo {
    //编号
    @Excel(name = "编号")
    private String no;
    //物理编号
    @Excel(name = "物理编号")
    private String cardNo;
    //标注
    @Excel(name = "标签")
    private String syncTag;
}
