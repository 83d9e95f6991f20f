/*
 * Bundles five RoomStatusVo lists and an orientation value in one Lombok @Data bean, each field
 * null until set.
 */
package com.welsatec.app.pojos.vo.investigate;

import java.util.List;

import lombok.Data;

@Data
public class RoomStatusListVo {

    private List<RoomStatusVo> roomStatusList;
    private List<RoomStatusVo> roomStatusList1;
    private List<RoomStatusVo> roomStatusList2;
    private List<RoomStatusVo> roomStatusList3;
    private List<RoomStatusVo> roomStatusList4;
    private Integer orientation;

}
