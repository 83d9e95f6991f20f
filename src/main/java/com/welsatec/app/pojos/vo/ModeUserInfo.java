package com.welsatec.app.pojos.vo;

import lombok.Data;

/**
 * 按学工号查到的人员信息（补全门禁记录的用户、学院、专业、班级）
 */
@Data
public class ModeUserInfo {
    /** 姓名 */
    private String name;
    /** 学院id */
    private String collegeId;
    /** 学院名称 */
    private String collegeName;
    /** 专业id */
    private String majorId;
    /** 专业名称 */
    private String majorName;
    /** 班级 */
    private String className;
}
