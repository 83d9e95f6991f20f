package com.welsatec.app.pojos.dto.mode;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 器材分页查询，关键字搜索器材名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PageEquipmentDTO extends PageDTO {
    //器材状态 0正常 1异常
    private String status;
}
