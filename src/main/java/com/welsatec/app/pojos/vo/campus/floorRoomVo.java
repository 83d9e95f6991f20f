/*
 * Describes one room on a floor with its bed and occupancy counts, as a mutable Lombok bean whose
 * boxed fields stay null when unset.
 */
package com.welsatec.app.pojos.vo.campus;

import lombok.Data;

/**
 * 楼层下的房间及入住统计
 */
@Data
public class floorRoomVo {
    /** 房间id */
    private Integer id;
    /** 房号 */
    private String roomNo;
    /** 房间状态（按类型筛选时与类型比较） */
    private String status;
    /** 房间类型：1 可住宿舍 */
    private Integer roomType;
    /**
     * A String, while roomType beside it is an Integer.
     */
    private String userType;
    /** 性别 */
    private Integer sex;
    /** 床位数 */
    private Integer count;
    /** 已入住 */
    private Integer yrzCount;
    private Integer ybCount;
    private Integer byCount;
    /** 朝向，按朝向分组 */
    private Integer direction;
    /** 排序 */
    private Integer sort;
}
