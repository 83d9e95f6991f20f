package com.welsatec.app.pojos.dto.mode;

import lombok.Data;

/**
 * 添加器材排查记录
 */
@Data
public class EditRecordDTO {
    //器材id
    private Integer equipmentId;
    //排查时间，为空时取当前时间
    private String troubleshootingTime;
    //备注
    private String remark;
}
