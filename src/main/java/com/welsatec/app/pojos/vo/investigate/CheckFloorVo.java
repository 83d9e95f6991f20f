/*
 * Floor row with id, name, and completed and total counts held as strings.
 */
package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

@Data
public class CheckFloorVo {

    private String floorId;

    private String floorName;

    private String completeCount;

    private String totality;
}
