package com.welsatec.app.pojos.dto.home;

import lombok.Data;

/**
 * <pre>
 * 首页楼统计
 * </pre>
 */
@Data
public class IdsDTO {

    /**
     * 学区id
     */
    private String campusId;
    /**
     * 楼id，为空时统计整个学区
     */
    private String id;

}
