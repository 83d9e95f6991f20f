/*
 * Carries a non-empty list of string ids plus optional free text.
 */
package com.welsatec.app.pojos.dto;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class IdsDTO {

    @NotEmpty(message = "请传入id")
    private List<String> ids;

    private String outText;
}
