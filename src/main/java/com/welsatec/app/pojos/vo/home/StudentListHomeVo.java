package com.welsatec.app.pojos.vo.home;

import lombok.Data;

/**
 * 首页-宿舍区学生列表
 */
@Data
public class StudentListHomeVo {
    /**
     * Numeric id. Campus, department and specialty come as names only, with no ids alongside.
     */
    private Integer id;
    /** 姓名 */
    private String name;
    /** 学号 */
    private String studentNumber;
    /** 性别 */
    private Integer sex;
    /** 年级 */
    private String grade;
    /** 校区名称 */
    private String campusName;
    /** 院系名称 */
    private String departmentName;
    /** 专业名称 */
    private String specialtyName;
    /** 楼栋 */
    private String louName;
    /** 房号 */
    private String roomNo;
}
