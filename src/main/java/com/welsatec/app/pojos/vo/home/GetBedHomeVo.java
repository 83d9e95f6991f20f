package com.welsatec.app.pojos.vo.home;

import lombok.Data;

/**
 * 首页-房间内的床位信息
 */
@Data
public class GetBedHomeVo {
    /** 床位id */
    private String id;
    /** 床位号 */
    private String number;
    /** 床位状态 0 空闲 1 已入住 */
    private Integer state;
    /** 学生姓名 */
    private String studentName;
    /** 学院名称 */
    private String collegeName;
}
