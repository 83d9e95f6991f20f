package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 宿舍区 (dm_mode_dorm_area)：校区下的一片宿舍楼。id 以字符串传递（楼栋的 areaId 是字符串）。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_dorm_area")
public class DmModeDormArea extends NewBaseDAO {

    /** 宿舍区名称 */
    @TableField("`name`")
    private String name;

    /** 校区id */
    @TableField("campus_id")
    private Integer campusId;
}
