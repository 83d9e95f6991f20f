/*
 * Extends PageDTO with string type and louId fields.
 */
package com.welsatec.app.pojos.dto;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * equals and hashCode also compare PageDTO fields.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class LouTypeDTO extends PageDTO {

    private String type;

    private String louId;
}
