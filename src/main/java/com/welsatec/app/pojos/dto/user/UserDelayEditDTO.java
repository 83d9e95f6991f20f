package com.welsatec.app.pojos.dto.user;

import lombok.Data;

/**
 * 学生延毕
 */
@Data
public class UserDelayEditDTO {

    /**
     * 学号
     */
    private String userNo;

    /**
     * 延毕年限
     */
    private Integer year;

    /**
     * 备注
     */
    private String remark;
}
