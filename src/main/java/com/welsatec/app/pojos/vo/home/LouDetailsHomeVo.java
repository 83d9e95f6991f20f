package com.welsatec.app.pojos.vo.home;

import lombok.Data;

import java.util.List;

/**
 * 首页-楼栋详情
 */
@Data
public class LouDetailsHomeVo {
    /**
     * Building id as a string; type is also a string, so compare it as "1", "2" or "3".
     */
    private String id;
    /** 楼栋名称 */
    private String louName;
    /** 楼栋性别 1 男 2 女 3 混合 */
    private String type;
    /** 床位数 */
    private Integer bedCount;
    /** 已入住 */
    private Integer yrzCount;
    /** 空床位 */
    private Integer nullBed;
    /** 男女人数：[男, 女] */
    private List<String> sexCount;
    /** 入住学生的年级 */
    private List<String> year;
    /** 入住学生的学院 */
    private List<String> college;
}
