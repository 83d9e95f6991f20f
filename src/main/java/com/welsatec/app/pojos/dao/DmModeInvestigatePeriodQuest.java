package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;

/**
 * 查寝任务 (dm_mode_investigate_period_quest)：周期内的一次查寝，分给若干人员和楼栋。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_investigate_period_quest")
public class DmModeInvestigatePeriodQuest extends NewBaseDAO {

    /** 查寝周期id */
    @TableField("period_id")
    private String periodId;

    /** 任务名称 */
    @TableField("`name`")
    private String name;

    /** 开始时间 */
    @TableField("start_time")
    private Date startTime;

    /** 结束时间 */
    @TableField("end_time")
    private Date endTime;

    /** 备注 */
    @TableField("remark")
    private String remark;

    /** 人员与楼栋的分配，JSON：[{"user":{"userId","userName"},"lou":[{"louId","louDong"}]}] */
    @TableField("user_lou")
    private String userLou;
}
