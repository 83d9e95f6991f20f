package com.welsatec.app.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 拒绝申请
 **/
@Data
@EqualsAndHashCode(callSuper = false)
public class ReasonDTO extends LongIdDTO {

    /**
     * 拒绝原因
     */
    private String reason;
}
