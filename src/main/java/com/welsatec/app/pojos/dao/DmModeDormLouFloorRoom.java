/*
 * Maps a room row of dm_mode_dorm_lou_floor_room, which holds both floorId and louId so a room can
 * be queried by floor or directly by building; status and explain are backtick-quoted because they
 * are SQL keywords.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = true, equals and hashCode include the BaseDAO fields as well as the room
 * fields, so two rooms with the same room values but different inherited values are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_dorm_lou_floor_room")
public class DmModeDormLouFloorRoom extends BaseDAO {


    /** 楼层 */
    @TableField("floor_id")
    private Integer floorId;

    /** 房间号 */
    @TableField("room_no")
    private String roomNo;

    /** 状态（0空闲 1已分配） */
    @TableField("`status`")
    private Integer status;

    /** 备注 */
    @TableField("`explain`")
    private String explain;

    /** 用户 */
    /** 0：老师，1：研究生，（默认为研究生楼栋为1） */
    @TableField("user_type")
    private String userType;

    /** 性别 */
    /** 0 男 1 女 */
    @TableField("sex")
    private Integer sex;

    /** 楼栋 */
    @TableField("lou_id")
    private Integer louId;

    /** 朝向 */
    @TableField("direction")
    private Integer direction;

    /** 排序 */
    @TableField("sort")
    private Integer sort;

    /** 房间类型 0普通 */
    @TableField("room_type")
    private Integer roomType;

    /** 房间图片 */
    @TableField("room_img")
    private String roomImg;

    /** 房间描述 */
    @TableField("room_remark")
    private String roomRemark;

    /** 锁定状态：1账号锁定 2时间锁定*/
    @TableField("locked_status")
    private Integer lockedStatus;

    /** 可见宗教 */
    @TableField("religious")
    private String religious;

    /** 房间大小类型（如：2人间, 4人间, 6人间, 7人间, 8人间） */
    @TableField("room_size_type")
    private Integer roomSizeType;


}
