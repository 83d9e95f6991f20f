package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 床位 (dm_mode_dorm)：房间里的一张床。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_dorm")
public class DmModeDorm extends BaseDAO {

    /** 房间id */
    @TableField("room_id")
    private Integer roomId;

    /** 床位号 */
    @TableField("number")
    private String number;

    /** 状态：0 空闲，1 已入住 */
    @TableField("`state`")
    private Integer state;

    /** 入住学生id */
    @TableField("student_id")
    private Integer studentId;
}
