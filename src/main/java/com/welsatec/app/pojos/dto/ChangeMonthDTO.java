package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * 月变更统计查询
 */
@Data
public class ChangeMonthDTO {

    /**
     * 校区id
     */
    private String campusId;

    /**
     * 年份，如 2023
     */
    private String year;
}
