package com.welsatec.app.pojos.dto.home;

import lombok.Data;

/**
 * <pre>
 * 首页楼详情
 * </pre>
 */
@Data
public class GetLouDTO {

    /**
     * 楼id
     */
    private String id;
    /**
     * 学院编号
     */
    private String collegeId;

}
