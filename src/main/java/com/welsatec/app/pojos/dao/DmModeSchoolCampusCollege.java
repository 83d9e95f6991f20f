package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学院 (dm_mode_school_campus_college)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_school_campus_college")
public class DmModeSchoolCampusCollege extends BaseDAO {

    /** 校区id */
    @TableField("campus_id")
    private Integer campusId;

    /** 学院名称 */
    @TableField("`name`")
    private String name;

    /** 英文名称 */
    @TableField("english_name")
    private String englishName;

    /** 简称（打印证件时用） */
    @TableField("synopsis")
    private String synopsis;

    /** 排序 */
    @TableField("sort")
    private Integer sort;
}
