/*
 * Holds three dormitory-change counters with Lombok accessors, each starting at zero instead of
 * null.
 */
package com.welsatec.app.pojos.vo.app;

import lombok.Data;

/**
 * @Description: 换宿舍统计信息
 */
@Data
public class ChangeStatisticsVo {
    private Integer liveCount=0;

    private Integer outCount=0;

    private Integer adjustableCount=0;
}
