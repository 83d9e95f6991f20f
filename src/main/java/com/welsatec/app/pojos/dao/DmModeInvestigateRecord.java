package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 检查信息表
 * </p>
 */
@TableName("dm_mode_investigate_record")
@Data
@EqualsAndHashCode(callSuper = true)
public class DmModeInvestigateRecord extends NewBaseDAO {

    /**
     * 地址
     */
    @TableField("address")
    private String address;

    /**
     * 时间
     */
    @TableField("`date`")
    private String date;

    /**
     * 院系名字
     */
    @TableField("department_name")
    private String departmentName;

    /**
     * 院系id
     */
    @TableField("department_id")
    private String departmentId;

    /**
     * 备注
     */
    @TableField("remarks")
    private String remarks;

    /**
     * 检查类型
     */
    @TableField("`type`")
    private String type;

    /**
     * 寝室id
     */
    @TableField("room_id")
    private String roomId;

    /**
     * 检查照片
     */
    @TableField("photograph")
    private String photograph;

    /**
     * 检查人id
     */
    @TableField("user_id")
    private String userId;

    /**
     * 状态
     */
    @TableField("`status`")
    private Integer status;

    /**
     * 完成后的照片
     */
    @TableField("complete_picture")
    private String completePicture;

    /**
     * 是否上报
     */
    @TableField("is_report")
    private Integer isReport;

    /**
     * 任务id
     */
    @TableField("quest_id")
    private String questId;

    /**
     * 巡查任务id
     */
    @TableField("inspect_quest_id")
    private String inspectQuestId;

    /**
     * 紧急程度
     */
    @TableField("severity")
    private String severity;

    /**
     * 负责人id
     */
    @TableField("responsible_persons")
    private String responsiblePersons;

    /**
     * 责任人员名称字段
     */
    @TableField("responsible_person_names")
    private String responsiblePersonNames;

    /**
     * 巡查状态
     */
    @TableField("inspect_status")
    private Integer inspectStatus;

}
