/*
 * Holds one equipment row for a paged list: its identity, status and stored address, with the
 * campus, building and floor each given as an id next to its name, plus the creation time.
 */
package com.welsatec.app.pojos.vo.mode;

import lombok.Data;

import java.util.Date;

/**
 * 器材列表，带所在位置的名称
 */
@Data
public class PageEquipmentVo {

    private Integer id;

    /**
     * 器材名称
     */
    private String name;

    /**
     * 状态：0 正常，1 异常
     */
    private Integer status;

    /**
     * 存放位置；为空时由 校区--楼栋--楼层 拼成
     */
    private String address;

    private Integer campusId;

    private String campusName;

    private Integer louId;

    private String louName;

    private Integer floorId;

    private String floorName;

    private Date createTime;

}
