/*
 * Carries one string that Bean Validation rejects when null or empty.
 */
package com.welsatec.app.pojos.dto;

import lombok.Data;

import javax.validation.constraints.NotEmpty;

@Data
public class QrCodeGetUserDetailsDTO {

    @NotEmpty(message = "请入输入学号")
    private String no;

}
