/*
 * Adds passport number and passport photo strings to the inherited house-apply fields; with
 * callSuper = true, Lombok's equals and hashCode also compare those inherited fields.
 */
package com.welsatec.app.pojos.vo.house;

import com.welsatec.app.pojos.dao.DmModeHouseApply;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class HouseApplyDetailVO extends DmModeHouseApply {
    private String passportNumber;
    private String passportPhoto;
}
