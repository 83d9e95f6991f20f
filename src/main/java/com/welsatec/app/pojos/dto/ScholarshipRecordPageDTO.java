package com.welsatec.app.pojos.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <p>
 * 奖学金记录列表分页筛选DTO对象
 * </p>
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class ScholarshipRecordPageDTO extends PageDTO {

    /**
     * 学生姓名
     */
    private String  studentName;

    /**
     * 学号
     */
    private String studentNumber;

    /**
     * 奖学金类型
     */
    private Long scholarshipTypeId;

    /**
     * 查询起始时间
     */
    @JsonFormat(pattern= "yyyy-MM-dd")
    private Date queryStart;

    /**
     * 查询结束时间
     */
    @JsonFormat(pattern= "yyyy-MM-dd")
    private Date queryEnd;

}
