package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;

/**
 * 门锁钥匙 (dm_door_lock_key)：门锁的成员、电子钥匙和门禁卡。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_door_lock_key")
public class DmDoorLockKey extends NewBaseDAO {

    /** 门锁id (dm_door_lock_info.id) */
    @TableField("lock_id")
    private String lockId;

    /** 钥匙名称 */
    @TableField("key_name")
    private String keyName;

    /** 钥匙类型：ecard 电子钥匙，card 门禁卡 */
    @TableField("key_type")
    private String keyType;

    /** 钥匙数据 */
    @TableField("key_data")
    private String keyData;

    /** 用户类型：0 临时用户，1、3 房间成员，2 管理员（室长） */
    @TableField("user_type")
    private Integer userType;

    /** 添加人的用户id */
    @TableField("user_id")
    private Integer userId;

    /** 添加人的用户名 */
    @TableField("user_name")
    private String userName;

    /** 钥匙持有人手机号 */
    @TableField("visit_phone")
    private String visitPhone;

    /** 可用次数，-1 无限 */
    @TableField("times")
    private Integer times;

    /** 生效时间 */
    @TableField("key_start_time")
    private Date keyStartTime;

    /** 失效时间 */
    @TableField("key_end_time")
    private Date keyEndTime;
}
