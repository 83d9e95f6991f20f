package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * @Description: 新增或修改学院DTO
 */
@Data
public class InsetOrUpdateCollegeDTO {

    /**
     * 学院id，为空时新增
     */
    private Integer id;

    /**
     * 校区id
     */
    private Integer campusId;

    /**
     * 学院名称
     */
    private String name;

    /**
     * 英文名称
     */
    private String englishName;

    /**
     * 简称（门牌上使用）
     */
    private String synopsis;

    /**
     * 排序
     */
    private Integer sort;
}
