package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门禁记录列表查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RecordListDTO extends PageDTO {

    /**
     * 进出：int 进门，out 出门
     */
    private String inout;

    /**
     * 开门结果
     */
    private String result;

    /**
     * 楼栋id
     */
    private String louId;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

    /**
     * 开门方式
     */
    private String openType;
}
