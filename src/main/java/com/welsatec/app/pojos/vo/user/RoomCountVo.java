/*
 * Lombok generates accessors for four boxed counts, including room and bed totals.
 */
package com.welsatec.app.pojos.vo.user;

import lombok.Data;

@Data
public class RoomCountVo {
    private Integer yrz;
    private Integer wrz;
    private Integer roomCount;
    private Integer bedCount;
}
