package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 宿舍楼-楼层-房间信息
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_dorm_lou_floor_room")
public class DmModeDormLouFloorRoom extends BaseDAO {
    /**
     * 楼层id
     */
    @TableField("floor_id")
    private Integer floorId;
    /**
     * 房间号
     */
    @TableField("room_no")
    private String roomNo;
    /**
     * 状态 0启用 1禁用
     */
    @TableField("`status`")
    private Integer status;
    /**
     * 房间说明
     */
    @TableField("`explain`")
    private String explain;
    /**
     * 宿舍类型  类型：1学生  2教师 3亲子 4其他
     */
    @TableField("user_type")
    private String userType;

    /**
     * 性别 0男 1女 2共用
     */
    @TableField("sex")
    private Integer sex;
    /**
     * 宿舍楼id
     */
    @TableField("lou_id")
    private Integer louId;
    /**
     * 朝向0 东1 南 2 西 3北
     */
    @TableField("direction")
    private Integer direction;
    /**
     * 排序
     */
    @TableField("sort")
    private Integer sort;
    /**
     * 房间类型(通透1 标准2 豪华3 特殊4其他)
     */
    @TableField("room_type")
    private Integer roomType;
    /**
     * 房间图片（多张）
     */
    @TableField("room_img")
    private String roomImg;
    /**
     * 房间备注
     */
    @TableField("room_remark")
    private String roomRemark;
}
