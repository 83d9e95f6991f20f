package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Getter;
import lombok.Setter;

/**
 * 楼栋
 *
 */
@Getter
@Setter
public class DormLou2DTO extends PageDTO {

    //楼栋
    private String louId;

    //园区
    private String areaId;

}
