package com.welsatec.app.pojos.vo;

import lombok.Data;

import java.util.Date;

/**
 * 大屏-门禁记录列表
 */
@Data
public class LargeDeviceVo {
    /**
     * Record id. inout holds the raw codes int and out, not display text.
     */
    private String id;
    /** 姓名 */
    private String userName;
    /** 学工号 */
    private String userNo;
    /** 楼栋 */
    private String louName;
    /** 设备位置 */
    private String address;
    /** 进出：int 进门，out 出门 */
    private String inout;
    /** 开门方式 */
    private String openType;
    /** 错误码 */
    private String errorCode;
    /** 时间 */
    private Date createTime;
}
