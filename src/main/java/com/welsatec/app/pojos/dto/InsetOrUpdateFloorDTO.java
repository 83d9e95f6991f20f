package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * @Description: 新增或修改楼层DTO
 */
@Data
public class InsetOrUpdateFloorDTO {

    /**
     * 楼层id，为空时新增
     */
    private Integer id;

    /**
     * 楼栋id
     */
    private Integer louId;

    /**
     * 楼层
     */
    private String floor;

    /**
     * 性别
     */
    private Integer sex;

    /**
     * 用户类型
     */
    private String userType;

    /**
     * 同时新建的房间数
     */
    private Integer roomNumber;

    /**
     * 每个新房间的床位数
     */
    private Integer dormNumber;
}
