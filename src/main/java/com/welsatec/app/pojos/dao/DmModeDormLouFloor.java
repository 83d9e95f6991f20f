/*
 * Maps a floor row of dm_mode_dorm_lou_floor, tied to its building by louId; the floor column name
 * is backtick-quoted so the generated SQL reads it as a column, not the FLOOR function.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@TableName("dm_mode_dorm_lou_floor")
public class DmModeDormLouFloor extends BaseDAO {

    /** 楼栋 */
    @TableField("lou_id")
    private Integer louId;

    /** 楼层 */
    @TableField("`floor`")
    private String floor;

    /** 性别 */
    /** 0 男 1 女 */
    @TableField("sex")
    private Integer sex;

    /** 用户 */
    /** 0：老师，1：研究生，（默认为研究生楼栋为1） */
    @TableField("user_type")
    private String userType;


}
