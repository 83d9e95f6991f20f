/*
 * Edit payload for a mobile user's student profile; only the user id is validated as non-empty,
 * other fields may be null.
 */
package com.welsatec.app.pojos.dto.ops;

import java.math.BigDecimal;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class MobileUserStudentEditDTO {
    @NotEmpty(message = "用户ID不能为空")
    private String mobileUserId;
    private String name;
    private Integer sex;
    private String studentNumber;//学号
    private Integer collegeId;//学院id
    private Integer specialtyId;//专业id
    private String grade;//年级
    private String classGrade;//班级
    private String phone;//电话
    private Integer type;//类型
    private String educationalSystem;//学制
    private String admissionYear;//入学年份
    private String nationality;//国籍
    private String passportNumber;//护照号
    private String scholarshipType;//奖学金类别
    /**
     * BigDecimal holds the amount exactly, avoiding binary floating-point rounding.
     */
    private BigDecimal scholarshipAmount;//奖学金金额
    private String nativeLanguage;//母语
}
