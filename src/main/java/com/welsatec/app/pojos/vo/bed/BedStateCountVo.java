/*
 * Carries nine bed counts as Lombok-generated Integer properties; with no initializers, each stays
 * null until set.
 */
package com.welsatec.app.pojos.vo.bed;

import lombok.Data;

/**
 * 床位详细统计信息
 */
@Data
public class BedStateCountVo {
    private Integer count;
    private Integer rzCount;
    private Integer wrzCount;
    private Integer bksCount;
    private Integer lsCount;
    private Integer yjsCount;
    private Integer lxsCount;
    private Integer jxjyCount;
    private Integer fbCount;
}
