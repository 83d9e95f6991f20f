package com.welsatec.app.pojos.vo.bed;

import lombok.Data;

/**
 * 床位统计实体对象
 *
 */
@Data
public class BedCountVo {
    /**
     * 锁定床位
     */
    private Integer lockingCount;
    /**
     * 未住人
     */
    private Integer wrzCount;
    /**
     * 已住人
     */
    private Integer yrzCount;

}
