package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 假节日时段配置 (as_device_time_config)：某段日期内改用的门禁时段。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("as_device_time_config")
public class AsDeviceTimeConfig extends NewBaseDAO {

    /** 配置名称 */
    @TableField("`name`")
    private String name;

    /** 开始日期 */
    @TableField("start_date")
    private String startDate;

    /** 结束日期 */
    @TableField("end_date")
    private String endDate;

    /** 适用的门禁时段id */
    @TableField("time_id")
    private String timeId;
}
