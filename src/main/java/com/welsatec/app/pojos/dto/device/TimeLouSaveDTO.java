/*
 * Saves a time id against louIds; @NotEmpty here rejects both null and empty lists.
 */
package com.welsatec.app.pojos.dto.device;

import java.util.List;

import lombok.Data;

import javax.validation.constraints.NotEmpty;

@Data
public class TimeLouSaveDTO {

    @NotEmpty(message = "需要时段id")
    private String timeId;

    @NotEmpty(message = "请选择楼幢")
    private List<Integer> louIds;
}
