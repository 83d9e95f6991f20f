/*
 * Building row holding name, id, and total and completed counts as text.
 */
package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

@Data
public class CheckBuildingVo {

    private String louName;

    private String louId;

    private String totality;

    private String completeCount;

}
