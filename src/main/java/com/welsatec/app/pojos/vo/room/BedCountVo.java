package com.welsatec.app.pojos.vo.room;

import lombok.Data;

/**
 * 床位分布：几人间的房间有多少间
 */
@Data
public class BedCountVo {

    /**
     * 每间床位数
     */
    private String bedCount;

    /**
     * 房间数
     */
    private String roomCount;

}
