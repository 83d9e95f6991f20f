/*
 * Maps rows of as_device_time, each with a name, a szn_no number and a cfg string; the id and the
 * shared columns come from NewBaseDAO.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@TableName("as_device_time")
@EqualsAndHashCode(callSuper = true)
public class AsDeviceTime extends NewBaseDAO {
    @TableField("`name`")
    private String name;
    @TableField("szn_no")
    private Integer sznNo;
    @TableField("cfg")
    private String cfg;
}
