/*
 * Maps one row of the dm_mode_student table to a Java object through MyBatis-Plus, with each field
 * bound by @TableField to the column named in its annotation. The fields cover a student's
 * identity and contact details, academic placement by campus, college, specialty and class,
 * accommodation through bed and check-in ids, passport and visa records, scholarship amounts and
 * dates, and the assigned counselor. Ids are Integer or String as each column's type requires.
 * Further columns come from BaseDAO.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.util.Date;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_student")
public class DmModeStudent extends BaseDAO {

    /**
    * 	学生名称
    */

    @TableField("`name`")
    private String name;

    /**
    * 	性别
    */

    @TableField("sex")
    private Integer sex;

    /**
    * 	学号
    */

    @TableField("student_number")
    private String studentNumber;

    /**
    * 年级
    */

    @TableField("grade")
    private String grade;

    /**
    * 校区id
    */

    @TableField("campus_id")
    private Integer campusId;

    /**
    * 学院id
    */

    @TableField("college_id")
    private Integer collegeId;

    /**
    * 专业id
    */

    @TableField("specialty_id")
    private Integer specialtyId;

    /**
    * 班级
    */

    @TableField("class_grade")
    private String classGrade;

    /**
    * 住宿状态
    */

    @TableField("`state`")
    private Integer state;

    /**
    * 床铺ID
    */

    @TableField("bed_id")
    private Integer bedId;

    /**
    * 入住表ID
    */

    @TableField("check_in_id")
    private Integer checkInId;

    /**
     * The status column is a separate field from state above, so changing one does not change the
     * other. Like name, state and type, its column name is quoted with backticks inside the
     * annotation, and MyBatis-Plus puts that quoted name into the SQL it generates.
     */
    @TableField("`status`")
    private Integer status;

    /**
    * 学生分类
    */

    @TableField("classification_id")
    private String classificationId;

    /**
    * 学生教育体制
    */

    @TableField("educational_system")
    private String educationalSystem;

    /**
    * 	手机号
    */

    @TableField("phone")
    private String phone;

    /**
    * 	用户类型
    */

    @TableField("`type`")
    private Integer type;

    /**
    * 	第三方ID
    */

    @TableField("openid")
    private String openid;

    /**
    * 国籍/地区
    */

    @TableField("nationality")
    private String nationality;

    /**
    * 护照编号
    */

    @TableField("passport_number")
    private String passportNumber;

    /**
    * 护照照片
    */

    @TableField("passport_photo")
    private String passportPhoto;

    /**
    * 签证照片
    */

    @TableField("visa_photo")
    private String visaPhoto;

    /**
    * 入境印章照片
    */

    @TableField("entry_stamp_photo")
    private String entryStampPhoto;

    /**
    * 修读类型/学习类型
    */

    @TableField("learning_Type")
    private String learningType;

    /**
    * 学制
    */

    @TableField("study_duration")
    private String studyDuration;

    /**
    * 签证截止期限
    */

    @TableField("visa_expiry_time")
    private Date visaExpiryTime;

    /**
    * 宗教
    */

    @TableField("religious")
    private String religious;

    /**
    * 母语
    */

    @TableField("native_language")
    private String nativeLanguage;

    /**
    * 奖学金类型
    */

    @TableField("scholarship_type")
    private String scholarshipType;

    /**
    * 奖学金总额
    */

    @TableField("scholarship_amount")
    private BigDecimal scholarshipAmount;

    /**
    * 奖学金开始发放时间
    */

    @TableField("payment_time_start")
    private Date paymentTimeStart;

    /**
    * 奖学金撤销时间
    */

    @TableField("payment_time_end")
    private Date paymentTimeEnd;

    /**
    * 入学年份
    */

    @TableField("admission_year")
    private String admissionYear;

    /**
    * 学生导员人员id
    */

    @TableField("counselor_id")
    private String counselorId;

    /**
    * 学生导员姓名
    */

    @TableField("counselor_name")
    private String counselorName;


}
