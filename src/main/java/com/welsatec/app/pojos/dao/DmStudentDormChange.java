package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学生入住、退宿、调宿记录 (dm_student_dorm_change)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_student_dorm_change")
public class DmStudentDormChange extends BaseDAO {

    /** 学生id */
    @TableField("student_id")
    private Integer studentId;

    /** 变更类型：0 入住，1 退宿，2 调宿 */
    @TableField("`type`")
    private Integer type;

    /** 床位id（调宿时为原床位） */
    @TableField("dorm_id")
    private Integer dormId;

    /** 调宿的目标床位id */
    @TableField("to_dorm_id")
    private Integer toDormId;

    /** 退宿类型 */
    @TableField("quit_type")
    private String quitType;

    /** 变更说明 */
    @TableField("remark")
    private String remark;

    /** 确认状态：0 未确认，1 已确认 */
    @TableField("`status`")
    private String status;

    /** 生成的入住/退宿/调宿单路径 */
    @TableField("path")
    private String path;

    /** 排宿进度id (dm_student_check_process.id) */
    @TableField("process_id")
    private Integer processId;
}
