/*
 * Returns a scholarship record joined with the student's name and number and the type's name,
 * holding both reductions as BigDecimal so amounts keep exact decimals.
 */
package com.welsatec.app.pojos.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 奖学金记录（带学生姓名、学号和奖学金类型信息）
 */
@Data
public class ScholarshipRecordVo {
    /**
     * A Long, while studentId is a String.
     */
    private Long id;
    /** 学生id */
    private String studentId;
    /** 学生姓名 */
    private String studentName;
    /** 学号 */
    private String studentNumber;
    /** 奖学金类型id */
    private Long scholarshipTypeId;
    /** 奖学金类型名称 */
    private String typeName;
    /** 每月减免 */
    private BigDecimal monthlyReduction;
    /** 每日减免 */
    private BigDecimal dailyReduction;
    /** 开始时间 */
    private Date startTime;
    /** 结束时间 */
    private Date endTime;
    /** 奖学金文件地址 */
    private String files;
    /** 备注 */
    private String remark;
    /**
     * A plain java.util.Date, as are startTime and endTime.
     */
    private Date createTime;
}
