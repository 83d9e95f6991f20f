package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门禁设备 (as_device)：一台考勤机/门禁机，安装在某栋楼的进口或出口。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("as_device")
public class AsDevice extends NewBaseDAO {

    /** 设备名称 */
    @TableField("`name`")
    private String name;

    /** 设备IP */
    @TableField("ip")
    private String ip;

    /** 设备状态：online 在线，offline 离线 */
    @TableField("`status`")
    private String status;

    /** 楼栋id */
    @TableField("lou_id")
    private Integer louId;

    /** 使用人 */
    @TableField("user")
    private String user;

    /** 安装地址 */
    @TableField("address")
    private String address;

    /** 进出方向：int 进，out 出 */
    @TableField("`inout`")
    private String inout;
}
