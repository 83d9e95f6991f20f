/*
 * Filter input with integer campus and college ids, unlike DormLouDTO's string campus id.
 */
package com.welsatec.app.pojos.dto.specialty;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ListSpecialtyDTO {
    private Integer campusId;
    private Integer collegeId;
}
