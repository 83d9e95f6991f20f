/*
 * Adds one optional parent id to the paging fields from PageDTO; equals and hashCode include the
 * inherited fields.
 */
package com.welsatec.app.pojos.dto.specialty;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 按上级id分页查询，id为空时不限
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IdDTO extends PageDTO {
    /**
     * A String, while the other specialty DTOs use Integer ids.
     */
    private String id;
}
