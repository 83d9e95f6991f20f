package com.welsatec.app.pojos.dto.campus;

import lombok.Data;

/**
 * 首页-院系人数统计
 */
@Data
public class CollegeStudentCountVo {

    /**
     * 人数
     */
    private Integer value;

    /**
     * 院系名称
     */
    private String type;
}
