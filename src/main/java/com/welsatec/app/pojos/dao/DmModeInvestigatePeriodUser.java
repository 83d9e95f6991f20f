package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 检查周期和检查人对应表
 * </p>
 */
@TableName("dm_mode_investigate_period_user")
@Data
@EqualsAndHashCode(callSuper = true)
public class DmModeInvestigatePeriodUser extends NewBaseDAO {

    /**
     * 任务id
     */
    @TableField("quest_id")
    private String questId;

    /**
     * 周期id
     */
    @TableField("period_id")
    private String periodId;

    /**
     * 检查人
     */
    @TableField("user_id")
    private String userId;

    /**
     * 房间id
     */
    @TableField("room_id")
    private String roomId;

    /**
     * 是否已巡查
     */
    @TableField("is_inspect")
    private Integer isInspect;

    /**
     * 巡查时间
     */
    @TableField("inspect_time")
    private String inspectTime;

}
