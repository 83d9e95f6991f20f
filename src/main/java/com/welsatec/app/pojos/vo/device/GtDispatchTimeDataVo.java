/*
 * Adds louId and userNo to DmStudentDormChange; equals and hashCode also compare the inherited
 * fields.
 */
package com.welsatec.app.pojos.vo.device;

import com.welsatec.app.pojos.dao.DmStudentDormChange;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class GtDispatchTimeDataVo extends DmStudentDormChange {
    private String louId;
    private String userNo;
}
