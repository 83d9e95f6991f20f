package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 排宿进度 (dm_student_check_process)：一次批量排宿的结果统计。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_student_check_process")
public class DmStudentCheckProcess extends BaseDAO {

    /** 名称 */
    @TableField("`name`")
    private String name;

    /** 类型：0 选床排宿，1 表格导入 */
    @TableField("`type`")
    private Integer type;

    /** 总人数 */
    @TableField("sum_count")
    private Integer sumCount;

    /** 成功人数 */
    @TableField("success_count")
    private Integer successCount;

    /** 失败人数 */
    @TableField("fail_count")
    private Integer failCount;

    /** 失败数据表格的路径 */
    @TableField("address")
    private String address;
}
