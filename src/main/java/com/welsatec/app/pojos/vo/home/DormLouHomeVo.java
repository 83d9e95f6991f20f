/*
 * Building, room and dormitory counts, boxed so any may be null.
 */
package com.welsatec.app.pojos.vo.home;

import lombok.Data;

@Data
public class DormLouHomeVo {
    private Integer id;
    private Integer louCount;
    private Integer roomCount;
    private Integer dormCount;
    private Integer yrz;
}
