/*
 * Door lock record extended with room, floor and building names plus key and user details; Lombok
 * generates accessors, and equality also compares every inherited lock field.
 */
package com.welsatec.app.pojos.vo.doorlock;

import com.welsatec.app.pojos.dao.DmDoorLockInfo;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门锁信息 Vo
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DmDoorLockInfoVo extends DmDoorLockInfo {

    /**
     * 房间号码
     */
    private String roomNo;

    /**
     * 楼层
     */
    private String floorName;

    /**
     * 楼栋
     */
    private String louDongName;

    /**
     * 是否室长
     */
    private boolean isRoomAdmin;

    /**
     * 是否临时用户
     */
    private Integer isTempUser;

    private String keyId;

    private Integer userType;
}
