package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

/**
 * 学院问题排行榜
 */
@Data
public class CollegeProblemRankingVo {

    /**
     * 学院：查询结果里是学院id（多个主修时逗号分隔），转换后是学院名称
     */
    private String college;

    /**
     * 问题数量
     */
    private Integer count;

}
