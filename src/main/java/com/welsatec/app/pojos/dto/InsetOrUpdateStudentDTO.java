package com.welsatec.app.pojos.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * @Description: 新增或修改学生DTO
 * Copied onto DmModeStudent by name. Accommodation state, bed, archive and payment columns are
 * left out: the check-in, archive and payment flows keep those.
 */
@Data
public class InsetOrUpdateStudentDTO {

    /**
     * 学生id，为空时新增
     */
    private Integer id;

    /**
     * 学生名称
     */
    private String name;

    /**
     * 性别
     */
    private Integer sex;

    /**
     * 学号
     */
    private String studentNumber;

    /**
     * 年级
     */
    private String grade;

    /**
     * 校区id
     */
    private Integer campusId;

    /**
     * 学院id
     */
    private Integer collegeId;

    /**
     * 专业id
     */
    private Integer specialtyId;

    /**
     * 班级
     */
    private String classGrade;

    /**
     * 学生教育体制
     */
    private String educationalSystem;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 用户类型
     */
    private Integer type;

    /**
     * 国籍/地区
     */
    private String nationality;

    /**
     * 护照编号
     */
    private String passportNumber;

    /**
     * 护照照片
     */
    private String passportPhoto;

    /**
     * 签证照片
     */
    private String visaPhoto;

    /**
     * 入境印章照片
     */
    private String entryStampPhoto;

    /**
     * 修读类型/学习类型
     */
    private String learningType;

    /**
     * 学制
     */
    private String studyDuration;

    /**
     * 签证截止期限
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date visaExpiryTime;

    /**
     * 宗教
     */
    private String religious;

    /**
     * 母语
     */
    private String nativeLanguage;

    /**
     * 奖学金类别
     */
    private String scholarshipType;

    /**
     * 奖学金金额
     */
    private BigDecimal scholarshipAmount;

    /**
     * 入学年份
     */
    private String admissionYear;

    /**
     * 辅导员id
     */
    private String counselorId;

    /**
     * 辅导员姓名
     */
    private String counselorName;
}
