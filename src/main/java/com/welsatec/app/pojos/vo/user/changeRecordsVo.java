/*
 * Lombok holder of one month's counts, all kept as strings.
 */
package com.welsatec.app.pojos.vo.user;

import lombok.Data;

@Data
public class changeRecordsVo {
    private String rzCount;

    private String bgCount;

    private String tqCount;

    private String month;
}
