/*
 * Adds inout, status and louId filters to inherited PageDTO paging; Lombok equality also compares
 * parent fields.
 */
package com.welsatec.app.pojos.dto.device;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class DeviceListDTO extends PageDTO {

    private String inout;

    private String status;

    private String louId;
}
