package com.welsatec.app.pojos.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * <p>
 * 奖学金记录新增/编辑对象
 * </p>
 * The service compares the two times before anything else, so both are required.
 */
@Data
public class ScholarshipRecordSaveDTO {

    /**
     * 记录id，为空时新增
     */
    private Long id;

    /**
     * 学生id
     */
    private String studentId;

    /**
     * 奖学金类型id
     */
    private Long scholarshipTypeId;

    /**
     * 奖学金开始时间
     */
    @NotNull(message = "请选择奖学金开始时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date startTime;

    /**
     * 奖学金结束时间
     */
    @NotNull(message = "请选择奖学金结束时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date endTime;

    /**
     * 奖学金文件地址
     */
    private String files;

    /**
     * 备注
     */
    private String remark;
}
