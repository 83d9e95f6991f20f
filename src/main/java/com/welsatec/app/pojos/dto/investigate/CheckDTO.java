/*
 * Request body pairing the id inherited from IdDTO with a periodId, which bean validation rejects
 * when null or empty.
 */
package com.welsatec.app.pojos.dto.investigate;

import com.kepai.base.pojos.dto.IdDTO;

import javax.validation.constraints.NotEmpty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CheckDTO extends IdDTO {

    @NotEmpty(message = "需要学期id")
    private String periodId;


}
