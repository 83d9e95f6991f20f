/*
 * Holds one unvalidated string, checkeds, with Lombok-generated accessors.
 */
package com.welsatec.app.pojos.dto;

import lombok.Data;

@Data
public class StatisticsCheckedbedDTO {

    private String checkeds;

}
