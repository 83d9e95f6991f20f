package com.welsatec.app.pojos.vo.bed;

import lombok.Data;

/**
 * 按性别统计的数量（学生或床位）
 */
@Data
public class SexCountVo {
    /**
     * 性别 1：男 2：女 3：男女混合（床位）
     */
    private String sex;
    /**
     * 数量
     */
    private Integer count;
}
