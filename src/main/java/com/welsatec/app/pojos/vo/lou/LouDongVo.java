/*
 * Lists a building with its campus and dormitory-area ids and names, its ordering, orientation and
 * user type, and a floor-derived sex type.
 */
package com.welsatec.app.pojos.vo.lou;

import lombok.Data;

/**
 * 楼栋列表
 */
@Data
public class LouDongVo {

    /**
     * An Integer, while areaId below is a String.
     */
    private Integer id;

    /**
     * 校区
     */
    private Integer campusId;

    private String campusName;

    /**
     * 宿舍区
     */
    private String areaId;

    private String areaName;

    /**
     * 楼栋名称
     */
    private String louDong;

    /**
     * 排序
     */
    private Integer seq;

    /**
     * 用户类型
     */
    private String userType;

    /**
     * 朝向
     */
    private Integer orientation;

    /**
     * 楼层性别类型，由楼层服务算出
     */
    private String sexType;

}
