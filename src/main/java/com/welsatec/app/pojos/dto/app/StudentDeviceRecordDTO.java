package com.welsatec.app.pojos.dto.app;

import com.kepai.base.pojos.dto.PageDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * app门禁记录查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StudentDeviceRecordDTO extends PageDTO {

    /**
     * 楼栋id
     */
    private String louId;

    /**
     * 楼栋id列表
     */
    private List<String> louIds;

    /**
     * 开门方式
     */
    private String openType;

    /**
     * 开门结果
     */
    private String result;

    /**
     * 开始时间，为空时取当天开始
     */
    private String startTime;

    /**
     * 结束时间，为空时取当天结束
     */
    private String endTime;
}
