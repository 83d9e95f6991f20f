package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 查寝点 (dm_mode_inspect_quest)：房间以外的巡查位置（楼栋或楼层的公共区域）。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_inspect_quest")
public class DmModeInspectQuest extends NewBaseDAO {

    /** 查寝点名称 */
    @TableField("title")
    private String title;

    /** 楼栋id */
    @TableField("lou_id")
    private Integer louId;

    /** 楼栋名称 */
    @TableField("lou_name")
    private String louName;

    /** 楼层id */
    @TableField("floor_id")
    private Integer floorId;

    /** 楼层名称 */
    @TableField("floor_name")
    private String floorName;

    /** 类型：1 楼栋查寝点，2 楼层查寝点 */
    @TableField("`type`")
    private Integer type;

    /** 备注 */
    @TableField("remark")
    private String remark;
}
