package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学生视图 (v_student，只读)：学生表带上校区、学院、专业的名称。id 是学生id。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("v_student")
public class VStudent extends NewBaseDAO {

    /** 姓名 */
    @TableField("`name`")
    private String name;

    /** 性别 */
    @TableField("sex")
    private Integer sex;

    /** 学号 */
    @TableField("student_number")
    private String studentNumber;

    /** 手机号 */
    @TableField("phone")
    private String phone;

    /** 年级 */
    @TableField("grade")
    private String grade;

    /** 班级 */
    @TableField("class_grade")
    private String classGrade;

    /** 用户类型 */
    @TableField("`type`")
    private Integer type;

    /** 住宿状态 */
    @TableField("`state`")
    private Integer state;

    /** 校区id */
    @TableField("campus_id")
    private Integer campusId;

    /** 校区名称 */
    @TableField("campus_name")
    private String campusName;

    /** 学院id */
    @TableField("college_id")
    private Integer collegeId;

    /** 学院名称 */
    @TableField("department_name")
    private String departmentName;

    /** 专业id */
    @TableField("specialty_id")
    private Integer specialtyId;

    /** 专业名称 */
    @TableField("specialty_name")
    private String specialtyName;

    /** 床位id */
    @TableField("bed_id")
    private Integer bedId;
}
