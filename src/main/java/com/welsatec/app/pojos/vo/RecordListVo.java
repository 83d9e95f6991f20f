/*
 * Serves both the access-record list and its Excel export: each field with @Excel becomes a
 * column, while id has none and stays out of the sheet. eventType holds the raw codes int or out,
 * and the replace mapping turns them into the in and out labels in the sheet; createTime is
 * written as a full yyyy-MM-dd HH:mm:ss timestamp.
 */
package com.welsatec.app.pojos.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

import java.util.Date;

/**
 * 门禁记录列表（也用于导出"门禁记录"表格）
 */
@Data
public class RecordListVo {
    private String id;
    /** 姓名 */
    @Excel(name = "姓名", width = 15)
    private String userName;
    /** 学工号 */
    @Excel(name = "学工号", width = 20)
    private String userNo;
    /** 学院 */
    @Excel(name = "学院", width = 25)
    private String collegeName;
    /** 班级 */
    @Excel(name = "班级", width = 20)
    private String className;
    /** 楼栋 */
    @Excel(name = "楼栋", width = 15)
    private String louName;
    /** 进出：int 进门，out 出门 */
    @Excel(name = "进出", width = 10, replace = {"进门_int", "出门_out"})
    private String eventType;
    /** 开门方式 */
    @Excel(name = "开门方式", width = 15)
    private String openType;
    /** 结果 */
    @Excel(name = "结果", width = 15)
    private String result;
    /** 时间 */
    @Excel(name = "时间", width = 25, format = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;
}
