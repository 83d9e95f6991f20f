/*
 * Carries one bed's number and occupant, with the college and the building and room numbers, as
 * data for a room card.
 */
package com.welsatec.app.pojos.vo.room;

import lombok.Data;

/**
 * 房间里一个床位的住宿学生，用于生成门牌（证件）
 */
@Data
public class CardDownloadVo {

    /**
     * 床位号
     */
    private String number;

    /**
     * 学生姓名
     */
    private String name;

    /**
     * 学院名称
     */
    private String collegeName;

    private String louNo;

    private String roomNo;

}
