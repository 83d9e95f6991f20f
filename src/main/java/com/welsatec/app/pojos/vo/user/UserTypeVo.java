/*
 * Lombok holder for room, bed and occupancy counts, carried with sex, user-type and bed-type
 * labels.
 */
package com.welsatec.app.pojos.vo.user;

import lombok.Data;

@Data
public class UserTypeVo {
    private Integer  roomCount;
    private Integer  bedCount;
    private  Integer rzCount;
    private  Integer    nullRoomCount;
    private  Integer      nullBebCount;
    private String      sex;
    /**
     * 类别
     */
    private String userType;

    private String bedType;

}
