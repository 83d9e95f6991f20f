/*
 * Extends the student view record with area, building, floor, room and time-user fields for paged
 * listings.
 */
package com.welsatec.app.pojos.vo.user;

import com.welsatec.app.pojos.dao.VStudent;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashCode also compare the inherited student fields. The fields below are public,
 * yet Lombok still adds accessors for them.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class TimeUserPageVo extends VStudent {

    public String areaName;

    public String louNo;

    public String floorNo;

    public String roomNo;

    public String number;

    public String timeName;

    public String sznNo;

    public String timeUserId;
}
