package com.welsatec.app.pojos.dto.specialty;

import lombok.Data;

/**
 * 楼层、房间、楼栋退宿
 */
@Data
public class MyIdDTO {
    /**
     * 楼层、房间或楼栋的id
     */
    private Integer id;
    /**
     * 退宿原因
     */
    private String outText;
}
