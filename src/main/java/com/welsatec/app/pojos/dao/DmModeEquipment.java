package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 宿舍器材 (dm_mode_equipment)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_equipment")
public class DmModeEquipment extends BaseDAO {

    /** 器材名称 */
    @TableField("`name`")
    private String name;

    /** 校区id */
    @TableField("campus_id")
    private Integer campusId;

    /** 楼栋id */
    @TableField("lou_id")
    private Integer louId;

    /** 楼层id */
    @TableField("floor_id")
    private Integer floorId;

    /** 存放位置 */
    @TableField("address")
    private String address;

    /** 器材状态：0 正常，1 异常 */
    @TableField("`status`")
    private Integer status;
}
