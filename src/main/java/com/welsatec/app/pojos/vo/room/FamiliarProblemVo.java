/*
 * Pairs a problem description with how many times it occurred.
 */
package com.welsatec.app.pojos.vo.room;

import lombok.Data;

/**
 * 常见问题：问题描述及出现次数
 */
@Data
public class FamiliarProblemVo {

    /**
     * 问题描述
     */
    private String remarks;

    private Integer count;

}
