package com.welsatec.app.pojos.dto.mode;

import lombok.Data;

/**
 * 添加编辑器材，id为空时新增
 */
@Data
public class EditEquipmentDTO {
    //器材id
    private Integer id;
    //器材名称
    private String name;
    //学区id
    private Integer campusId;
    //楼幢id
    private Integer louId;
    //楼层id
    private Integer floorId;
    //存放位置
    private String address;
    //器材状态 0正常 1异常
    private Integer status;
}
