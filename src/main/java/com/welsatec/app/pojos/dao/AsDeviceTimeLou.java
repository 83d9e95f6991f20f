package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门禁时段与楼栋的绑定 (as_device_time_lou)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("as_device_time_lou")
public class AsDeviceTimeLou extends NewBaseDAO {

    /** 门禁时段id */
    @TableField("time_id")
    private String timeId;

    /** 楼栋id */
    @TableField("lou_id")
    private Integer louId;
}
