package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统枚举表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("base_system_enum")
public class BaseSystemEnum extends BaseDAO {

    /**
     * 枚举类型编码
     */
    @TableField(value = "type_code")
    private String typeCode;

    /**
     * 枚举类型名称
     */
    @TableField(value = "type_name")
    private String typeName;

    /**
     * 枚举项编码
     */
    @TableField(value = "enum_code")
    private String enumCode;

    /**
     * 枚举项名称
     */
    @TableField(value = "enum_name")
    private String enumName;

    /**
     * 排序值
     */
    @TableField(value = "sort_order")
    private Integer sortOrder;

    /**
     * 是否启用 1是0否
     */
    @TableField(value = "is_enabled")
    private Integer isEnabled;

    /**
     * 备注
     */
    @TableField(value = "remark")
    private String remark;

}
