package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

/**
 * 每月内务检 柱状图的一根柱子
 */
@Data
public class InspectMonthPillarVo {

    /**
     * 月份，如 2024-03
     */
    private String month;

    /**
     * 当月数量
     */
    private Integer count;

}
