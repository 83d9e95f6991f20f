package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门禁通行记录 (as_record)：设备上报的一次刷卡/刷脸开门。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("as_record")
public class AsRecord extends NewBaseDAO {

    /** 设备id */
    @TableField("device_id")
    private String deviceId;

    /** 学工号 */
    @TableField("user_no")
    private String userNo;

    /** 姓名 */
    @TableField("user_name")
    private String userName;

    /** 学院id */
    @TableField("college_id")
    private String collegeId;

    /** 学院名称 */
    @TableField("college_name")
    private String collegeName;

    /** 专业id */
    @TableField("major_id")
    private String majorId;

    /** 专业名称 */
    @TableField("major_name")
    private String majorName;

    /** 班级 */
    @TableField("class_name")
    private String className;

    /** 楼栋id */
    @TableField("lou_id")
    private String louId;

    /** 楼栋名称 */
    @TableField("lou_name")
    private String louName;

    /** 进出：int 进门，out 出门 */
    @TableField("event_type")
    private String eventType;

    /** 开门方式 */
    @TableField("open_type")
    private String openType;

    /** 结果 */
    @TableField("result")
    private String result;

    /** 错误码 */
    @TableField("error_code")
    private String errorCode;
}
