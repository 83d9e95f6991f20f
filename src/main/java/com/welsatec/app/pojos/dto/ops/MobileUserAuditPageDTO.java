package com.welsatec.app.pojos.dto.ops;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 留学生移动用户审核列表
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MobileUserAuditPageDTO extends PageDTO {

    /**
     * 审核状态，为空时不限
     */
    private String status;

}
