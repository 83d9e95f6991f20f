/*
 * Wraps one string field, no, with Lombok-generated accessors, equality and toString.
 */
package com.welsatec.app.pojos.dto;

import lombok.Data;

@Data
public class NoDTO {
    private String no;
}
