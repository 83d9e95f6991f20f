/*
 * Adds display-name strings to the inherited DmModeStudent fields; callSuper makes Lombok's equals
 * and hashCode also compare the parent's fields.
 */
package com.welsatec.app.pojos.vo.user;

import com.welsatec.app.pojos.dao.DmModeStudent;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StudentDormVo extends DmModeStudent {
    private String caName;
    private String coName;
    private String spName;
    private String louName;
    private String floorName;
    private String roomName;
    private String bedName;
    private String sexType;
    private String floorSex;
    /**
     * Stored as a String, unlike a numeric id.
     */
    private String louId;

}
