/*
 * Holds three Integer room counts; Lombok generates the accessors.
 */
package com.welsatec.app.pojos.vo.lou;

import lombok.Data;

@Data
public class LouCountVo {
    private Integer sumCount;//全部房数
    private Integer nullFloor;//空房数
    private Integer nullBed;//空床位房数
}
