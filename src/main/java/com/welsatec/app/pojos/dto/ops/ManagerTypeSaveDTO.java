/*
 * Validated input pairing a manager id with selected types; a null id or a null or empty list
 * fails.
 */
package com.welsatec.app.pojos.dto.ops;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ManagerTypeSaveDTO {

    @NotNull(message = "需要管理员id")
    private Integer managerId;

    @NotEmpty(message = "请选择类型")
    private List<String> typeList;

}
