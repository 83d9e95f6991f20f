package com.welsatec.app.pojos.vo.bed;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 房间入住状态分布
 *
 */
@Data
@AllArgsConstructor
public class RoomCountVo {
    /**
     * 已满
     */
    private Integer fullCount;
    /**
     * 未满
     */
    private Integer noFullCount;
    /**
     * 空闲
     */
    private Integer freeCount;
    /**
     * 禁用
     */
    private Integer status;
}
