/*
 * Paged query filter for configuration entries by deletion mark, with Lombok getters and setters.
 */
package com.welsatec.app.pojos.dto.app;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConfigListDTO extends PageDTO {
    /**
     * 删除标记
     */
    private String isDeleted;
}
