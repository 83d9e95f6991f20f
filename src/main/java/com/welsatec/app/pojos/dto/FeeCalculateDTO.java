/*
 * Carries the stay dates, room type and optional scholarship type for a fee trial calculation; the
 * NotNull rules take effect only when a bean validator is run on it.
 */
package com.welsatec.app.pojos.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 费用试算
 */
@Data
public class FeeCalculateDTO {

    private Long id;
    /**
     * 入住开始时间
     */
    @NotNull(message = "入住开始时间不能为空")
    @JsonFormat(pattern="yyyy-MM-dd")
    private Date paymentTimeStart;

    /**
     * 入住结束时间
     */
    @NotNull(message = "入住结束时间不能为空")
    @JsonFormat(pattern="yyyy-MM-dd")
    private Date paymentTimeEnd;

    /**
     * 房型
     */
    @NotNull(message = "房型不能为空")
    private Integer roomSizeType;

    /**
     * 奖学金类型
     */
    private Long scholarshipTypeId;
}
