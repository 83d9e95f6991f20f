package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 人员表 (dm_mode_user)：按学工号登记的人员。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_user")
public class DmModeUser extends BaseDAO {

    /** 学工号 */
    @TableField("no")
    private String no;

    /** 姓名 */
    @TableField("`name`")
    private String name;

    /** 人员类型：1 宿管，2 学生 */
    @TableField("`type`")
    private Integer type;
}
