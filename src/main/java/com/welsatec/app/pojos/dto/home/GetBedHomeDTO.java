package com.welsatec.app.pojos.dto.home;

import lombok.Data;

/**
 * <pre>
 * 首页寝室床位详情
 * </pre>
 */
@Data
public class GetBedHomeDTO {

    /**
     * 房间id
     */
    private String id;
    /**
     * 学院编号
     */
    private String collegeId;

}
