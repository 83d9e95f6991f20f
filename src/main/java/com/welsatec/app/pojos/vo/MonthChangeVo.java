/*
 * Holds one month's check-in and stay-out counts, with accessors generated by Lombok.
 */
package com.welsatec.app.pojos.vo;

import lombok.Data;

@Data
public class MonthChangeVo {
    private String month;

    //入住
    private Integer checkIn;

    //退宿
    private Integer stayOut;
}
