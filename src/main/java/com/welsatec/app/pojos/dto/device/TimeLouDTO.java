/*
 * Links one time id to a list of louId values; the list must be non-null but may be empty.
 */
package com.welsatec.app.pojos.dto.device;

import java.util.List;

import lombok.Data;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

@Data
public class TimeLouDTO {

    private String id;

    @NotEmpty(message = "需要时间id")
    private String timeId;

    @NotNull(message = "需要选择楼")
    private List<Integer> louId;
}
