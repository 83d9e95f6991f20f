/*
 * Describes the person behind a campus-card account. The type field decides which extra part
 * applies: a building list for managers and housemasters, or a loosely typed housing map for
 * students.
 */
package com.welsatec.app.pojos.vo.user;

import com.welsatec.app.pojos.vo.mode.ListLouVo;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 一卡通对应的人员信息
 */
@Data
public class YktUserVo {

    /**
     * 一卡通账号
     */
    private String account;

    /**
     * 学号/工号
     */
    private String no;

    private String name;

    /**
     * 人员类型：1 管理员，2 学生，3 宿管
     */
    private String type;

    private String phone;

    /**
     * 管理的楼栋（管理员、宿管）
     */
    private List<ListLouVo> lou;

    /**
     * 住宿信息（学生）
     */
    private Map<String, Object> housing;
}
