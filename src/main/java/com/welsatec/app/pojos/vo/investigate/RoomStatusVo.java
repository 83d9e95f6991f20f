/*
 * Gives one room's inspection status along with its number, floor, grouping direction and order
 * within the group.
 */
package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

/**
 * 房间的检查状态
 */
@Data
public class RoomStatusVo {

    /**
     * 房间id
     */
    private String id;

    private String roomNo;

    private String floorName;

    /**
     * 朝向，按朝向分组
     */
    private Integer direction;

    /**
     * 排序，组内按它排列，不可为空
     */
    private Integer sort;

    /**
     * A String, while RoomStatusDTO carries status as an Integer.
     */
    private String isInspect;

}
