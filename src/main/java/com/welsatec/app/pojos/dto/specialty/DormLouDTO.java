/*
 * Paged query input carrying a campus id, held as a string, with Lombok accessors.
 */
package com.welsatec.app.pojos.dto.specialty;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DormLouDTO extends PageDTO {
    private String campusId;
}
