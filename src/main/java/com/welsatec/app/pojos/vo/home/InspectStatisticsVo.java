/*
 * Carries three Integer counts (a total, a complete count and an uncompleted count) with
 * Lombok-generated accessors.
 */
package com.welsatec.app.pojos.vo.home;

import lombok.Data;

@Data
public class InspectStatisticsVo {
    private Integer totality;
    private Integer complete;
    private Integer uncompleted;
}
