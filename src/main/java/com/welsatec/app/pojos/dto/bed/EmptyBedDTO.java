/*
 * Paged query filter whose four fields are all optional, as none carries a validation constraint.
 */
package com.welsatec.app.pojos.dto.bed;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;

/**
 * <pre>
 * 某栋楼里面可用的床
 * </pre>
 */
@Data
public class EmptyBedDTO extends PageDTO {

    private String louId;
    private String areaId;
    private String floorSex;
    private Integer isNullRoom;

}
