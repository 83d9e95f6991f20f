/*
 * Holds one row of a dorm-room spreadsheet, with easypoi @Excel names binding columns to fields
 * and fail holding the row's failure reason. Two extra getters turn the free-text room type and
 * room size into the codes used for storage.
 */
package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.hutool.core.util.StrUtil;

import com.welsatec.app.enums.UserTypeEnum;

import lombok.Data;

@Data
public class ImportDormVo {
    /**
     * 校区
     */
    @Excel(name = "校区", width = 25)
    private String campus;
    /**
     * 宿舍区
     */
    @Excel(name = "宿舍区", width = 25)
    private String area;
    /**
     * 楼栋
     */
    @Excel(name = "楼栋", width = 25)
    private String louName;
    /**
     * 楼层
     */
    @Excel(name = "楼层", width = 20)
    private String floor;
    /**
     * 房号
     */
    @Excel(name = "房号", width = 20)
    private String roomNo;

    /**
     * 房间类型
     */
    @Excel(name = "房间类型", width = 20)
    private String userType;

    /**
     * 床位数量
     */
    @Excel(name = "床位数量", width = 15)
    private String bedCount;

    /**
     * 房型
     */
    @Excel(name = "房型", width = 15)
    private String roomSizeType;

    /**
     * 宗教信仰
     */
    @Excel(name = "宗教信仰", width = 15)
    private String religious;

    /**
     * 辅导员/管理老师
     */
    @Excel(name = "辅导员/管理老师", width = 25)
    private String manager;

    /**
     * 楼层类型
     */
    @Excel(name = "楼层类型", width = 25)
    private String type;

    /**
     * 失败原因
     */
    @Excel(name = "失败原因", width = 50)
    private String fail;

    /**
     * Resolves by substring through UserTypeEnum.codeOf, so empty or unmatched text becomes "0".
     */
    public String getDbUserType() {
        return UserTypeEnum.codeOf(userType);
    }

    /**
     * hutool's contains returns false for null, so a missing value gives 0. "单人间" is tested first,
     * so text containing both labels gives 1, while "豪华双人间" gives 2.
     */
    public Integer getDbRoomSizeType() {
        if (StrUtil.contains(roomSizeType, "单人间")) {
            return 1;
        } else if (StrUtil.contains(roomSizeType, "双人间")) {
            return 2;
        }
        return 0;
    }
}
