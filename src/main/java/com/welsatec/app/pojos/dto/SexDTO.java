/*
 * Holds two unvalidated strings, a campus id and louId.
 */
package com.welsatec.app.pojos.dto;

import lombok.Data;

@Data
public class SexDTO {

    private String campusId;
    private String louId;

}
