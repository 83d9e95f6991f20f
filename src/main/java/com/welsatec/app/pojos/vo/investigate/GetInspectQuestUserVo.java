/*
 * Lists the inspection points a user holds under a task, each with building and floor ids and
 * names; type tells whether a point is a building or a floor.
 */
package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

/**
 * 查寝点列表（当前用户在任务下的查寝点）
 */
@Data
public class GetInspectQuestUserVo {

    /**
     * 巡查任务用户关系id
     */
    private String id;

    /**
     * 任务id
     */
    private String questId;

    /**
     * 查寝点id
     */
    private String inspectId;

    /**
     * 查寝点名称
     */
    private String title;

    private String louId;

    private String louName;

    /**
     * Stored as a String, like every other id field in this class.
     */
    private String floorId;

    private String floorName;

    /**
     * 查寝点类型：1 楼栋，2 楼层
     */
    private Integer type;

    /**
     * 是否巡查
     */
    private Integer isInspect;

    /**
     * 巡查时间
     */
    private String inspectTime;

}
