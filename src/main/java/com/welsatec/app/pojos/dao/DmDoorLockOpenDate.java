package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门锁常开时段 (dm_door_lock_open_date)：在指定时间内生效。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_door_lock_open_date")
public class DmDoorLockOpenDate extends NewBaseDAO {

    /** 门锁id */
    @TableField("lock_id")
    private String lockId;

    /** 常开的星期 */
    @TableField("open_week_day")
    private String openWeekDay;

    /** 常开开始时间 */
    @TableField("open_start_time")
    private String openStartTime;

    /** 常开结束时间 */
    @TableField("open_end_time")
    private String openEndTime;

    /** 备注 */
    @TableField("remark")
    private String remark;
}
