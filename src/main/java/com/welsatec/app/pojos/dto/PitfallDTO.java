package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 常见隐患列表查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PitfallDTO extends PageDTO {

    /**
     * 严重程度
     */
    private String severity;
}
