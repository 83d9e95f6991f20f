package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 校区 (dm_mode_school_campus)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_school_campus")
public class DmModeSchoolCampus extends BaseDAO {

    /** 校区名称 */
    @TableField("`name`")
    private String name;

    /** 英文名称 */
    @TableField("english_name")
    private String englishName;
}
