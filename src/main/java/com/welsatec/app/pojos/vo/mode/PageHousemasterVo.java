/*
 * Holds one housemaster row for a list: contact fields, remarks and creation time, plus the
 * managed buildings as id and name pairs from ListLouVo.
 */
package com.welsatec.app.pojos.vo.mode;

import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * 宿管列表，带管理的楼栋
 */
@Data
public class PageHousemasterVo {

    private String id;

    private String name;

    /**
     * 性别：1 男，2 女
     */
    private String sex;

    /**
     * 工号
     */
    private String no;

    private String phone;

    private String remarks;

    private Date createTime;

    /**
     * 管理的楼栋
     */
    private List<ListLouVo> lous;

}
