package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A record picked by its Long id (house applications, scholarship types and records, fees).
 * The callers load the record by this id and use it at once, so a missing id is refused.
 */
@Data
public class LongIdDTO {

    /**
     * Only null is refused; zero or negative ids still pass.
     */
    @NotNull(message = "请选择记录")
    private Long id;
}
