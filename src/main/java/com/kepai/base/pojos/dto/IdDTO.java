/*
 * Request body carrying only an id, taken as a string.
 */
package com.kepai.base.pojos.dto;

import lombok.Data;

@Data
public class IdDTO {

    private String id;
}
