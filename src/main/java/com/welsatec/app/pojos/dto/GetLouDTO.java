package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * <pre>
 * 楼栋下的楼层与房间，可按房间状态和用户类型筛选
 * </pre>
 */
@Data
public class GetLouDTO {

    /**
     * 楼栋id
     */
    private String id;

    /**
     * 房间入住状态：1空房 2未住满 3已住满 4有空床
     */
    private Integer status;

    /**
     * 房间用户类型
     */
    private String type;
}
