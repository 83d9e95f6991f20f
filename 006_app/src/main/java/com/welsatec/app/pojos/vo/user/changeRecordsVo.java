/*
 * Holds three change-record counts as strings; Lombok generates the accessors.
 */
package com.welsatec.app.pojos.vo.user;

import lombok.Data;

@Data
public class changeRecordsVo {
    /**
     * 入住次数
     */
    private String rzCount;

    /**
     * Unlike its neighbours, this count has no description, so its meaning is not given here.
     */
    private String bgCount;

    /**
     * 调区次数
     */
    private String tqCount;

}
