/*
 * Adds passport number, nationality and major name to the inherited house-apply fields; with
 * callSuper = true, Lombok's equals and hashCode also compare the inherited fields.
 */
package com.welsatec.app.pojos.vo.house;

import com.welsatec.app.pojos.dao.DmModeHouseApply;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class HouseApplyPageVo extends DmModeHouseApply {
    /**
     * 护照编号
     */
    private String passportNumber;
    /**
     * 国籍
     */
    private String nationality;
    /**
     * 专业名称
     */
    private String majorName;
}
