package com.welsatec.app.pojos.dto.user;

import lombok.Data;

/**
 * 人员禁用保存，同一类型不能重复添加
 */
@Data
public class UserTypeForbiddenSaveDTO {

    /**
     * 人员类型
     */
    private Integer type;

    /**
     * 备注
     */
    private String remark;
}
