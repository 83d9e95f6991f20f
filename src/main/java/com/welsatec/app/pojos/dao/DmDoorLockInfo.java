package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门锁信息 (dm_door_lock_info)。id 为雪花算法生成的字符串。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_door_lock_info")
public class DmDoorLockInfo extends NewBaseDAO {

    /** 所属房间id */
    @TableField("room_id")
    private Integer roomId;

    /** 初始化门锁的用户id */
    @TableField("user_id")
    private Integer userId;

    /** 初始化门锁的用户名 */
    @TableField("user_name")
    private String userName;

    /** 门锁名称 */
    @TableField("device_title")
    private String deviceTitle;

    /** 门锁平台的锁id */
    @TableField("device_lock_id")
    private String deviceLockId;

    /** 门锁数据 */
    @TableField("lock_data")
    private String lockData;

    /** 管理员钥匙数据 */
    @TableField("key_data")
    private String keyData;

    /** 门锁密码 */
    @TableField("device_password")
    private String devicePassword;

    /** 音量 */
    @TableField("voice_type")
    private Integer voiceType;

    /** 电量 */
    @TableField("electricity")
    private Integer electricity;

    /** 是否常开 */
    @TableField("is_open")
    private Integer isOpen;

    /** 常开信息 */
    @TableField("open_info")
    private String openInfo;

    /** 状态 */
    @TableField("`status`")
    private Integer status;
}
