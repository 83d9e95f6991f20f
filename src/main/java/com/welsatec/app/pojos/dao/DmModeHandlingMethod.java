package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 隐患处理方式 (dm_mode_handling_method)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_handling_method")
public class DmModeHandlingMethod extends NewBaseDAO {

    /** 处理方式名称 */
    @TableField("`name`")
    private String name;

    /** 备注 */
    @TableField("remarks")
    private String remarks;
}
