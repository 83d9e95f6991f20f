/*
 * Maps rows of as_device_time_user, each pairing a time_id string with a user_no string, with the
 * shared columns inherited from NewBaseDAO.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@TableName("as_device_time_user")
@EqualsAndHashCode(callSuper = true)
public class AsDeviceTimeUser extends NewBaseDAO {
    @TableField("time_id")
    private String timeId;
    @TableField("user_no")
    private String userNo;
}
