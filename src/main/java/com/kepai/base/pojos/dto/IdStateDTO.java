/*
 * Adds an id and a state filter to PageDTO's paging fields.
 */
package com.kepai.base.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class IdStateDTO extends PageDTO {

    private String id;

    private Integer state;
}
