package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 床位-宿舍信息视图 (v_dorm，只读)：每张床位一行，带上房间、楼层、楼栋、宿舍区。
 * id 是床位id，其余公共列取自床位表。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("v_dorm")
public class VDorm extends BaseDAO {

    /** 床位号 */
    @TableField("number")
    private String number;

    /** 床位状态：0 空闲，1 已入住 */
    @TableField("`state`")
    private Integer state;

    /** 入住学生id */
    @TableField("student_id")
    private Integer studentId;

    /** 房间id */
    @TableField("room_id")
    private Integer roomId;

    /** 房间号 */
    @TableField("room_no")
    private String roomNo;

    /** 楼层id */
    @TableField("floor_id")
    private Integer floorId;

    /** 楼层 */
    @TableField("floor_no")
    private String floorNo;

    /** 楼层类型：1 男，2 女，3 混合 */
    @TableField("floor_sex")
    private Integer floorSex;

    /** 楼栋id */
    @TableField("lou_id")
    private Integer louId;

    /** 楼栋 */
    @TableField("lou_no")
    private String louNo;

    /** 宿舍区id */
    @TableField("area_id")
    private String areaId;

    /** 宿舍区名称 */
    @TableField("area_name")
    private String areaName;
}
