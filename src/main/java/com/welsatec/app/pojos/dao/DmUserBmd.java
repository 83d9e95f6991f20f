package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门禁白名单 (dm_user_bmd)：教师的工号与物理卡号。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_user_bmd")
public class DmUserBmd extends NewBaseDAO {

    /** 工号 */
    @TableField("user_no")
    private String userNo;

    /** 物理卡号 */
    @TableField("code")
    private String code;

    /** 姓名 */
    @TableField("`name`")
    private String name;

    /** 电话 */
    @TableField("phone")
    private String phone;
}
