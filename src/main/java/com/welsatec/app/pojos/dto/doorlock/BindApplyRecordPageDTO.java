package com.welsatec.app.pojos.dto.doorlock;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门锁绑定申请分页查询
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class BindApplyRecordPageDTO extends PageDTO {
    /**
     * 申请类型
     */
    private Integer type;
    /**
     * 手机号
     */
    private String phone;
}
