/*
 * Holds the stay period and room size type that a fee calculation needs. The NotNull rules apply
 * only where Bean Validation runs on this object, and both dates bind as yyyy-MM-dd.
 */
package com.welsatec.app.pojos.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;

/**
 * @desc: 费用计算DTO
 */
@Data
@ToString
public class FeeCalculateDTO {

    private Long id;

    @NotNull(message = "入住开始时间不能为空")
    @JsonFormat(pattern= "yyyy-MM-dd")
    private Date paymentTimeStart;

    @NotNull(message = "入住结束时间不能为空")
    @JsonFormat(pattern= "yyyy-MM-dd")
    private Date paymentTimeEnd;

    @NotNull(message = "房型不能为空")
    private Integer roomSizeType;

}
