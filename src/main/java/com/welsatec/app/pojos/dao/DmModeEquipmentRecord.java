package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;

/**
 * 器材排查记录 (dm_mode_equipment_record)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_equipment_record")
public class DmModeEquipmentRecord extends BaseDAO {

    /** 器材id */
    @TableField("equipment_id")
    private Integer equipmentId;

    /** 排查时间 */
    @TableField("troubleshooting_time")
    private Date troubleshootingTime;

    /** 备注 */
    @TableField("remark")
    private String remark;
}
