package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 专业 (dm_mode_school_campus_specialty)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_school_campus_specialty")
public class DmModeSchoolCampusSpecialty extends BaseDAO {

    /** 校区id */
    @TableField("campus_id")
    private Integer campusId;

    /** 学院id */
    @TableField("college_id")
    private Integer collegeId;

    /** 专业名称 */
    @TableField("`name`")
    private String name;

    /** 英文名称 */
    @TableField("english_name")
    private String englishName;

    /** 专业介绍 */
    @TableField("synopsis")
    private String synopsis;

    /** 排序 */
    @TableField("sort")
    private Integer sort;
}
