package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Paging plus a date prefix such as "2024-05".
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PageDateDTO extends PageDTO {

    /**
     * 日期
     */
    private String date;
}
