/*
 * Holds one row of a paged record listing as a Lombok @Data bean, with generated accessors,
 * equals, hashCode and toString; all fields start null.
 */
package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

/**
 * @Title: LouQuestRecordPageVo
 * @Package:com.welsatec.app.pojos.vo.investigate
 */
@Data
public class LouQuestRecordPageVo {

    private String id;

    private String address;

    private String louName;

    private Integer louId;

    private String floorName;

    private Integer floorId;

    private String collegeName;

    private String userName;

    private String isInspect;

    /**
     * Both counts are kept as strings, so callers must parse them before doing arithmetic.
     */
    private String inspectCount;

    private String feedbackCount;

}
