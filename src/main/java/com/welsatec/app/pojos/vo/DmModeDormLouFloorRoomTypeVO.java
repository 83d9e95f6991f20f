/*
 * Lombok data holder pairing a room type id with its name.
 */
package com.welsatec.app.pojos.vo;

import lombok.Data;

/**
 * @Description:楼栋-楼层-房型VO
 */
@Data
public class DmModeDormLouFloorRoomTypeVO {

    private Integer roomTypeId;
    private String roomTypeName;
}
