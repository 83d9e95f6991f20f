package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 字典值分页查询对象
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EnumListDTO extends PageDTO {

    /**
     * 类型编码
     */
    private String typeCode;
}
