package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A page of the records that belong to one parent record.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IdPageDTO extends PageDTO {

    /**
     * 上级记录id
     */
    private String id;
}
