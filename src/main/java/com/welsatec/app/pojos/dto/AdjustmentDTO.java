package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * @Description: 学生调宿
 */
@Data
public class AdjustmentDTO {

    /**
     * 学生id
     */
    private String id;

    /**
     * 去往房间id
     */
    private String roomId;

    /**
     * 调宿原因
     */
    private String outText;
}
