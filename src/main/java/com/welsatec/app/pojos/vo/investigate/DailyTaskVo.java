/*
 * Lists one daily inspection point for the current user, with its location names and whether it
 * has been inspected.
 */
package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

/**
 * 每日任务（查寝点）
 */
@Data
public class DailyTaskVo {

    /**
     * 巡查任务用户关系id
     */
    private String id;

    /**
     * 查寝点id
     */
    private String inspectId;

    /**
     * 查寝点名称
     */
    private String title;

    /**
     * Carries names only, with no building or floor ids, unlike GetInspectQuestUserVo.
     */
    private String louName;

    private String floorName;

    /**
     * 是否巡查
     */
    private Integer isInspect;

    /**
     * 巡查时间
     */
    private String inspectTime;

}
