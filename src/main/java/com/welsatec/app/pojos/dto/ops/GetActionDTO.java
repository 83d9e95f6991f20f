/*
 * Carries one mode id; Lombok @Data generates its accessors and equality.
 */
package com.welsatec.app.pojos.dto.ops;

import lombok.Data;

@Data
public class GetActionDTO {
    private String modeId;
}
