package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 巡查任务用户关系表
 * </p>
 */
@TableName("dm_mode_inspect_quest_user")
@Data
@EqualsAndHashCode(callSuper = true)
public class DmModeInspectQuestUser extends NewBaseDAO {

    /**
     * 任务ID
     */
    @TableField("quest_id")
    private String questId;

    /**
     * 周期ID
     */
    @TableField("period_id")
    private String periodId;

    /**
     * 用户ID
     */
    @TableField("user_id")
    private String userId;

    /**
     * 巡查ID
     */
    @TableField("inspect_id")
    private String inspectId;

    /**
     * 是否巡查
     */
    @TableField("is_inspect")
    private Integer isInspect;

    /**
     * 巡查时间
     */
    @TableField("inspect_time")
    private String inspectTime;

}
