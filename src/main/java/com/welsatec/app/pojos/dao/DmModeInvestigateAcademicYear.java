package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;

/**
 * 查寝学年 (dm_mode_investigate_academic_year)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_investigate_academic_year")
public class DmModeInvestigateAcademicYear extends NewBaseDAO {

    /** 学年名称 */
    @TableField("`name`")
    private String name;

    /** 开始时间 */
    @TableField("start_time")
    private Date startTime;

    /** 结束时间 */
    @TableField("end_time")
    private Date endTime;

    /** 说明 */
    @TableField("ext")
    private String ext;
}
