package com.welsatec.app.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 学生撤销申请
 **/
@Data
@EqualsAndHashCode(callSuper = false)
public class CancelApplyDTO extends LongIdDTO {

    /**
     * 撤销原因
     */
    private String cancelReason;
}
