/*
 * Row model for a dormitory room spreadsheet, where each field maps to one named Excel column. The
 * two helpers turn the free-text room type and room size cells into stored codes, and a
 * failure-reason column reports rows that could not be imported.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.hutool.core.util.StrUtil;
import lombok.Data;

@Data
public class ImportDormVo {
    @Excel(name = "校区", width = 25)
    private String campus;

    @Excel(name = "宿舍区", width = 25)
    private String area;

    @Excel(name = "楼栋", width = 25)
    private String louName;

    @Excel(name = "楼层", width = 20)
    private String floor;

    @Excel(name = "房号", width = 20)
    private String roomNo;

    @Excel(name = "房间类型", width = 20)
    private String userType;

    @Excel(name = "床位数量", width = 15)
    private String bedCount;

    @Excel(name = "房型", width = 15)
    private String roomSizeType;

    @Excel(name = "宗教信仰", width = 15)
    private String religious;

    @Excel(name = "辅导员/管理老师", width = 25)
    private String manager;

    @Excel(name = "楼层类型", width = 25)
    private String type;

    @Excel(name = "失败原因", width = 50)
    private String fail;




    // 把字符串代表的用户类型转换为字符串的编号
    // 0未知类型 1本科生 2老师 3研究生 4留学生 5继续教育 6非编 7非学历生
    public String getDbUserType() {
        // Checks run in order and the first contained keyword wins, so a cell reading 研究生宿舍 yields
        // "3"; a null cell matches nothing and falls through.
        if (StrUtil.contains(this.userType, "本科生")) return "1";
        if (StrUtil.contains(this.userType, "老师")) return "2";
        if (StrUtil.contains(this.userType, "研究生"))  return "3";
        if (StrUtil.contains(this.userType, "留学生"))  return "4";
        if (StrUtil.contains(this.userType, "继续教育")) return "5";
        if (StrUtil.contains(this.userType, "非编"))  return "6";
        if (StrUtil.contains(this.userType, "非学历生"))  return "7";
        return "0";
    }

    // 把字符串代表的房间类型的转换为数字代码
    public Integer getDbRoomSizeType() {
        // Matches by substring, so 豪华双人间 gives 2; anything else, including an empty cell, gives 0.
        if (StrUtil.contains(this.roomSizeType, "单人间")) return 1;
        if (StrUtil.contains(this.roomSizeType, "双人间"))  return 2;
        return 0;
    }

}
