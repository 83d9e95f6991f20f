/*
 * Groups five Integer counts returned together, all null until set; only availableBed has a
 * documented meaning.
 */
package com.welsatec.app.pojos.vo.lou;

import lombok.Data;

@Data
public class LouCountVo {
    private Integer sumCount;
    private Integer availableCount;
    private Integer nullFloor;
    private Integer nullBed;
    /**
     * 可用床位数
     */
    private Integer availableBed;
}
