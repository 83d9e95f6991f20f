/*
 * Adds floor, building and area display names to the inherited room entity's fields.
 */
package com.welsatec.app.pojos.vo.bed;

import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import lombok.Data;

/**
 * 房间信息实体
 *
 */
@Data
public class RoomVo extends DmModeDormLouFloorRoom {
    private String floorName; // 楼层名称
    private String louName; // 楼幢名称
    private String caName; // 宿舍区名称
}
