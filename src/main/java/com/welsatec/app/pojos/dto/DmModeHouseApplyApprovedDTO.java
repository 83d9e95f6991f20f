/*
 * Holds the scholarship part of a housing application and checks it for check-in and room-change
 * requests, while any other apply type passes unchecked. Dates bind from JSON as yyyy-MM-dd, and
 * each failed check throws Hutool's validation exception with its message.
 */
package com.welsatec.app.pojos.dto;

import cn.hutool.core.lang.Validator;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 奖学金审批信息
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class DmModeHouseApplyApprovedDTO extends LongIdDTO {

    private Integer hasScholarship;//是否需要奖学金

    private String scholarshipType;//奖学金类型

    private String scholarshipFiles;//奖励金文件地址

    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date scholarshipStartTime;//奖学金开始时间

    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date scholarshipEndTime;//奖学金到期时间

    private Long scholarshipTypeId;//获取的奖学金类型 id

    public void validHasScholarship(String applyType) {
        //入住换宿校验
        if ("checkIn".equals(applyType) || "changeRoom".equals(applyType)) {
            Validator.validateNotNull(hasScholarship, "请选择是否有奖学金");
            // Unboxing is safe after the null check above; any value other than 1 skips the detail
            // checks.
            if (hasScholarship == 1) {
                Validator.validateNotEmpty(scholarshipType, "请选择奖学金类型");
                Validator.validateNotNull(scholarshipTypeId, "请选择奖学金类型");
                Validator.validateNotNull(scholarshipStartTime, "请选择奖学金开始时间");
                Validator.validateNotNull(scholarshipEndTime, "请选择奖学金到期时间");
                // before is strict, so a start equal to the end is rejected.
                Validator.validateTrue(scholarshipStartTime.before(scholarshipEndTime), "奖学金开始时间应早于奖学金到期时间");
            }
        }
    }
}
