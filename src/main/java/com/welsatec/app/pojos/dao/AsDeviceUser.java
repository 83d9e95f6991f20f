package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 下发到门禁设备的人员 (as_device_user)。id 为 "设备id_学工号"，同一人同一设备只有一行。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("as_device_user")
public class AsDeviceUser extends NewBaseDAO {

    /**
     * "设备id_学工号"，由调用方拼好（不是自增），所以插入时要写入这一列。
     */
    @TableId(type = IdType.INPUT)
    private String id;

    /** 设备id */
    @TableField("device_id")
    private String deviceId;

    /** 学工号 */
    @TableField("user_no")
    private String userNo;

    /** 卡号 */
    @TableField("card_no")
    private String cardNo;

    /** 设备上的绑定号 */
    @TableField("bind_no")
    private String bindNo;

    /** 门禁时段编号，0 为默认时段 */
    @TableField("szn_time")
    private Integer sznTime;
}
