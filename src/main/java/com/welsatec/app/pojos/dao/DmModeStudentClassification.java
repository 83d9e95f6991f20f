package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学生归档 (dm_mode_student_classification)：归档的学生以 classification_id 指向这里。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_student_classification")
public class DmModeStudentClassification extends NewBaseDAO {

    /** 归档名称 */
    @TableField("`name`")
    private String name;

    /** 备注 */
    @TableField("remark")
    private String remark;
}
