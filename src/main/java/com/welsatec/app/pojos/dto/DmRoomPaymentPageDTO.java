package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <p>
 * 房间收费分页查询对象
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class DmRoomPaymentPageDTO extends PageDTO {
    /**
     * 房型类型
     */
    private Integer roomSizeType;

}
