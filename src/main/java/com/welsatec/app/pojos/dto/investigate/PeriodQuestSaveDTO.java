package com.welsatec.app.pojos.dto.investigate;

import java.util.List;

import lombok.Data;

/**
 * 查寝任务编辑
 */
@Data
public class PeriodQuestSaveDTO {

    /**
     * 检查周期id
     */
    private String periodId;

    /**
     * 任务名称
     */
    private String name;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

    /**
     * 备注
     */
    private String remark;

    /**
     * 宿管员与分配的楼栋，为空时分配给全部管理员
     */
    private List<UserLou> userLouList;

    /**
     * 一个宿管员负责的楼栋
     */
    @Data
    public static class UserLou {

        /**
         * 宿管员id
         */
        private String userId;

        /**
         * 楼id
         */
        private List<String> louId;

    }

}
