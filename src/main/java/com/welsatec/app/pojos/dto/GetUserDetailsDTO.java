/*
 * Request holding one number, which Bean Validation rejects when null or empty.
 */
package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class GetUserDetailsDTO {
    @NotEmpty(message = "请入输入编号")
    private String no;
}
