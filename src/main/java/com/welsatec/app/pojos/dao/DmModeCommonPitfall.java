package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 常见隐患 (dm_mode_common_pitfall)：查寝时可选的隐患条目。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_common_pitfall")
public class DmModeCommonPitfall extends NewBaseDAO {

    /** 隐患名称 */
    @TableField("`name`")
    private String name;

    /** 紧急程度：low 低级，middle 中级，high 高级 */
    @TableField("severity")
    private String severity;

    /** 备注 */
    @TableField("remarks")
    private String remarks;
}
