/*
 * Paging request extending PageDTO with optional, unvalidated louId and floorId filters.
 */
package com.welsatec.app.pojos.dto.investigate;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class InspectQuestPageDTO extends PageDTO {

    private String louId;

    private String floorId;

}
