/*
 * Paged request that inherits PageDTO's paging fields and whose modeId must be non-empty when
 * validated.
 */
package com.welsatec.app.pojos.dto.menu;

import com.kepai.base.pojos.dto.PageDTO;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class ActionListDTO extends PageDTO {

    /**
     * 二级模块id
     */
    @NotEmpty(message = "需要二级模块id")
    private String modeId;

}
