package com.welsatec.app.pojos.vo.app;

import lombok.Data;

import java.util.Date;

/**
 * 移动端门禁记录列表
 */
@Data
public class StudentDeviceRecordVo {
    /**
     * Record id. eventType carries the raw codes int and out; no holds the number or account.
     */
    private String id;
    /** 姓名 */
    private String name;
    /** 学工号 / 账号 */
    private String no;
    /** 楼栋 */
    private String louName;
    /** 设备位置 */
    private String address;
    /** 进出：int 进门，out 出门 */
    private String eventType;
    /** 开门方式 */
    private String openType;
    /** 结果 */
    private String result;
    /** 时间 */
    private Date createTime;
}
