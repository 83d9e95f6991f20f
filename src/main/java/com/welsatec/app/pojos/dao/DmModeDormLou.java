/*
 * Maps one row of the dm_mode_dorm_lou building table through MyBatis-Plus, each field bound to
 * its column by @TableField; floor rows point back here through their lou_id.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Getter;
import lombok.Setter;

/**
 * Only getters and setters are generated, so equals and hashCode are not built from these fields.
 */
@Getter
@Setter
@TableName("dm_mode_dorm_lou")
public class DmModeDormLou extends BaseDAO {

    /** 校区id */
    @TableField("campus_id")
    private Integer campusId;

    /** 区域id */
    @TableField("area_id")
    private String areaId;

    /** 楼栋 */
    @TableField("lou_dong")
    private String louDong;

    /** 排序 */
    @TableField("seq")
    private Integer seq;

    /** 用户 */
    /** 0：员工，1：研究生，（默认为研究生楼栋为1） */
    @TableField("user_type")
    private String userType;

    /** 朝向 */
    /** 朝向
     0:无
     1:南向*/
    @TableField("orientation")
    private Integer orientation;


}
