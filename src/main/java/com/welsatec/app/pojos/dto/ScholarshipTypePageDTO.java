package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 奖学金类型分页查询对象
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ScholarshipTypePageDTO extends PageDTO {

    /**
     * 是否启用：1启用 0停用
     */
    private Integer isEnabled;
}
