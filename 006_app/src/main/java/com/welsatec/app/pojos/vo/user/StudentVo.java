/*
 * Extends the student record with display names and ids for its location and study placement, plus
 * a year, all as strings; Lombok generates accessors, and equals and hashCode include the
 * inherited fields.
 */
package com.welsatec.app.pojos.vo.user;

import com.welsatec.app.pojos.dao.DmModeStudent;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class StudentVo extends DmModeStudent {
    private String caName;
    private String coName;
    private String spName;
    private String bedName;
    private String louName;
    private String louId;
    private String floorName;
    private String roomName;
    private String roomId;
    private String areaName;
    private String year;
}
