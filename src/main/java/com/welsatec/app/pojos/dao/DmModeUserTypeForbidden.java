package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 禁用的人员类型 (dm_mode_user_type_forbidden)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_user_type_forbidden")
public class DmModeUserTypeForbidden extends NewBaseDAO {

    /** 禁用的人员类型 */
    @TableField("`type`")
    private Integer type;

    /** 备注 */
    @TableField("remark")
    private String remark;
}
