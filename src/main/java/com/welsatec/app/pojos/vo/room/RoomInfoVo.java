/*
 * Gathers what a room view needs: the room's inspection records for one cycle and task as nested
 * recordVo entries, the ids of the inspectors and handlers, and the room's image and remark.
 * recordVo keeps the InvestigateRecordVo fields except address, department and task name, and adds
 * the inspector's user id.
 */
package com.welsatec.app.pojos.vo.room;

import lombok.Data;

import java.util.List;

/**
 * 房间信息：检查记录、相关人员、房间图片与描述
 */
@Data
public class RoomInfoVo {

    /**
     * 房间在该周期该任务下的检查记录
     */
    private List<recordVo> recordList;

    /**
     * 检查人员和处理人员的id
     */
    private List<String> userList;

    private String roomImg;

    private String roomRemark;

    /**
     * 一条检查记录
     */
    @Data
    public static class recordVo {

        private String id;

        private String userId;

        /**
         * 检查人
         */
        private String userName;

        private String date;

        /**
         * 问题描述
         */
        private String remarks;

        private String type;

        private String photograph;

        private String completePicture;

        private Integer status;

        private Integer isReport;

        private String severity;

    }

}
