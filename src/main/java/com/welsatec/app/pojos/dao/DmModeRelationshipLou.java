package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 宿管员管理的楼栋 (dm_mode_relationship_lou)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_relationship_lou")
public class DmModeRelationshipLou extends NewBaseDAO {

    /** 宿管员id */
    @TableField("housemaster_id")
    private String housemasterId;

    /** 楼栋id */
    @TableField("lou_id")
    private Integer louId;
}
