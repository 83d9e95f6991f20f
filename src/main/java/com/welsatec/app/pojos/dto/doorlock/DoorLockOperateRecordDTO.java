/*
 * Paged query for one lock's operation records, with the paging fields inherited from PageDTO.
 */
package com.welsatec.app.pojos.dto.doorlock;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import javax.validation.constraints.NotEmpty;

/**
 * With callSuper = false, equals and hashCode ignore the inherited paging fields.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class DoorLockOperateRecordDTO extends PageDTO {
    @NotEmpty(message = "锁id不可为空")
    private String doorLockId;
}
