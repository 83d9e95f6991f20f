/*
 * Holds the student counts for one dormitory building: the total, the male count and the female
 * count. Lombok generates the accessors.
 */
package com.welsatec.app.pojos.vo.campus;

import lombok.Data;

/**
 * 各个宿舍楼学生数量
 */
@Data
public class StudentLouCountVo {

    private String name;

    private String louId;

    /**
     * 总人数
     */
    private Integer sumCount;

    /**
     * 男生人数
     */
    private Integer maleCount;

    /**
     * 女生人数
     */
    private Integer femaleCount;
}
