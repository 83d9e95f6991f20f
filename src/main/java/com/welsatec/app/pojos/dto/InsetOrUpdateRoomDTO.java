package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * @Description: 新增或修改房号DTO
 */
@Data
public class InsetOrUpdateRoomDTO {

    /**
     * 房间id，为空时新增
     */
    private Integer id;

    /**
     * 楼层id
     */
    private Integer floorId;

    /**
     * 楼栋id
     */
    private Integer louId;

    /**
     * 房间号
     */
    private String roomNo;

    /**
     * 状态（0空闲 1已分配）
     */
    private Integer status;

    /**
     * 备注
     */
    private String explain;

    /**
     * 用户类型
     */
    private String userType;

    /**
     * 性别
     */
    private Integer sex;

    /**
     * 朝向
     */
    private Integer direction;

    /**
     * 排序
     */
    private Integer sort;

    /**
     * 房间类型
     */
    private Integer roomType;

    /**
     * 房间图片
     */
    private String roomImg;

    /**
     * 房间描述
     */
    private String roomRemark;
}
