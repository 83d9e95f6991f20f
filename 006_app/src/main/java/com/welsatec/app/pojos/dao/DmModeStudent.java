/*
 * Maps one row of the dm_mode_student table for MyBatis-Plus, extending BaseDAO, with Lombok
 * generating getters, setters, equals, hashCode and toString; each annotation binds a field to its
 * column.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;

@Data
@TableName("dm_mode_student")
public class DmModeStudent extends BaseDAO {
    /**
     * Backticks quote the column for MySQL so reserved words such as name, state, status and type
     * are accepted.
     */
    @TableField(value = "`name`")
    private String name;
    @TableField(value = "sex")
    private Integer sex;
    @TableField(value = "student_number")
    private String studentNumber;
    @TableField(value = "grade")
    private String grade;
    @TableField(value = "campus_id")
    private Integer campusId;
    @TableField(value = "college_id")
    private Integer collegeId;
    @TableField(value = "specialty_id")
    private Integer specialtyId;
    @TableField(value = "class_grade")
    private String classGrade;
    @TableField(value = "`state`")
    private Integer state;
    @TableField(value = "bed_id")
    private Integer bedId;
    @TableField(value = "check_in_id")
    private Integer checkInId;
    @TableField(value = "`status`")
    private Integer status;
    @TableField(value = "phone")
    private String phone;
    @TableField(value = "educational_system")
    private String educationalSystem;
    @TableField(value = "classification_id")
    private String classificationId;
    @TableField(value = "`type`")
    private Integer type;
    /**
     * Without an annotation MyBatis-Plus maps this by its default naming, giving the column
     * openid.
     */
    private String openid;
}
