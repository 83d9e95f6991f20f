/*
 * Paging request that adds house application filters to PageDTO; Lombok @Data generates the
 * accessors, and equals and hashCode ignore the inherited paging fields.
 */
package com.welsatec.app.pojos.dto;

import com.welsatec.app.pojos.en.HouseApplyState;
import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 房屋申请
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class HouseApplyPageDTO extends PageDTO {
    private HouseApplyState currentState;
    private String applyType;
    private String studentId;
    private Integer louId;
    private String louDong;
    private String roomNo;
}
