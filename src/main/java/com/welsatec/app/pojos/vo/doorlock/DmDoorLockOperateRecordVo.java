/*
 * Door lock operate record extended with campus, college, specialty and lock names; Lombok
 * accessors, and equality includes the inherited record fields.
 */
package com.welsatec.app.pojos.vo.doorlock;

import com.welsatec.app.pojos.dao.DmDoorLockOperateRecord;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DmDoorLockOperateRecordVo extends DmDoorLockOperateRecord {

    private String campusName;

    private String collegeName;

    private String specialtyName;

    private String doorLockName;
}
