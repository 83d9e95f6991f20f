/*
 * Holds one row of a specialty spreadsheet, mapped to columns by EasyPOI's Excel annotations:
 * campus, college, specialty name, English name and sort order as text, plus a failure-reason
 * column.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for all six fields.
 */
@Data
public class ImportSpecialtyVo {
    /** 校区名 */
    @Excel(name = "校区", width = 25)
    private String campusName;
    /** 学院名 */
    @Excel(name = "学院", width = 25)
    private String collegeName;
    /** 专业名 */
    @Excel(name = "专业", width = 30)
    private String name;
    /** 英文名 */
    @Excel(name = "英文名", width = 40)
    private String englishName;
    /** 排序 */
    @Excel(name = "排序", width = 12)
    private String sort;
    /** 失败原因 */
    @Excel(name = "失败原因", width = 50)
    private String fail;
}
