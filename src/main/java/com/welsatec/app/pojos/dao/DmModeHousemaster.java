package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 宿管员 (dm_mode_housemaster)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_housemaster")
public class DmModeHousemaster extends NewBaseDAO {

    /** 姓名 */
    @TableField("`name`")
    private String name;

    /** 性别：1 男，2 女 */
    @TableField("sex")
    private String sex;

    /** 工号 */
    @TableField("no")
    private String no;

    /** 电话 */
    @TableField("phone")
    private String phone;

    /** 备注 */
    @TableField("remarks")
    private String remarks;
}
