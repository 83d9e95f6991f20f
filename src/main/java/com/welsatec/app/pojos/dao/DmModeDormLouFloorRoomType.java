/*
 * Maps a row of dm_mode_dorm_lou_floor_room_type, pairing a room type id with its display name.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * With callSuper = false, equals and hashCode compare only roomTypeId and roomTypeName and ignore
 * inherited BaseDAO fields.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("dm_mode_dorm_lou_floor_room_type")
public class DmModeDormLouFloorRoomType extends BaseDAO implements Serializable {

    /**
     * exist = false keeps this constant out of the column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 房间类型id
     */
    @TableField("room_type_id")
    private Integer roomTypeId;

    /**
     * 房间类型名称
     */
    @TableField("room_type_name")
    private String roomTypeName;

}
