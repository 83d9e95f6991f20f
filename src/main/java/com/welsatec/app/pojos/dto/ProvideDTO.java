package com.welsatec.app.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 提供房源（看房）
 **/
@Data
@EqualsAndHashCode(callSuper = false)
public class ProvideDTO extends LongIdDTO {

    /**
     * 房源选项
     */
    private String houseOptions;

    /**
     * 房源文件地址
     */
    private String files;
}
