package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;

/**
 * 学生的奖学金记录 (dm_scholarship_record)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_scholarship_record")
public class DmScholarshipRecord extends BaseDAO {

    /** 学生id（以字符串保存） */
    @TableField("student_id")
    private String studentId;

    /** 奖学金类型id */
    @TableField("scholarship_type_id")
    private Long scholarshipTypeId;

    /** 开始时间 */
    @TableField("start_time")
    private Date startTime;

    /** 结束时间 */
    @TableField("end_time")
    private Date endTime;

    /** 附件 */
    @TableField("files")
    private String files;

    /** 备注 */
    @TableField("remark")
    private String remark;
}
