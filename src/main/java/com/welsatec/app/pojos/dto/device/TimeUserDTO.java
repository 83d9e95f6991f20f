/*
 * Binds a time id to user numbers; userNoList may be empty, since only null is rejected.
 */
package com.welsatec.app.pojos.dto.device;

import java.util.List;

import lombok.Data;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

@Data
public class TimeUserDTO {

    @NotEmpty(message = "需要时间id")
    private String timeId;
    @NotNull(message = "需要学生编号")
    private List<String> userNoList;

}
