/*
 * Single-field request parameter whose bedId must be non-null and non-empty under Bean Validation.
 */
package com.welsatec.app.pojos.dto.home;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * <pre>
 *
 * 这个是首页床栏目点击弹出来的床位
 * </pre>
 */
@Data
public class BedStudentHomeDTO {

    @NotEmpty(message = "需要id")
    private String bedId;

}
