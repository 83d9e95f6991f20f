package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * <p>
 * 枚举查询对象
 * </p>
 */
@Data
public class EnumQueryDTO {

    /**
     * 类型编码
     */
    @NotBlank(message = "类型编码不能为空")
    private String typeCode;
}
