package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @Description: 房间管理-保存/编辑房间
 */
@Data
public class SaveRoomDTO {

    /**
     * 房间id，为空时新增
     */
    private Integer id;

    /**
     * 楼层id
     */
    private String floorId;

    /**
     * 房间号
     */
    private String roomName;

    /**
     * 房间类型，1为住宿房间；saveRoom compares it with 1 straight away
     */
    @NotNull(message = "请选择房间类型")
    private Integer roomType;

    /**
     * 状态（0空闲 1已分配）
     */
    private Integer status;

    /**
     * 说明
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
     * 锁定状态
     */
    private Integer lockedStatus;

    /**
     * 房间大小类型
     */
    private Integer roomSizeType;

    /**
     * 可见宗教
     */
    private String religious;

    /**
     * 床位数
     */
    private Integer bedCount;

    /**
     * 拖拽后的位置：first、last、"前id,后id" 或直接的排序值
     */
    private String position;

    /**
     * 当前排序
     */
    private Integer sort;
}
