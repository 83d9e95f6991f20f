/*
 * Request body for a named time setting with entry and exit periods and two 0/1 flags, all checked
 * by Bean Validation constraints.
 */
package com.welsatec.app.pojos.dto.device;

import lombok.Data;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

@Data
public class DeviceTimeDTO {

    private String id;

    @NotEmpty(message = "需要名称")
    private String name;

    @NotEmpty(message = "进门时间段")
    private String inTime;
    @NotEmpty(message = "出门时间段")
    private String outTime;

    @NotNull
    @Min(value = 0L,message = "不能小于0")
    @Max(value = 1,message = "不能大于1")
    private Integer isOpen;

    @NotNull
    @Min(value = 0L,message = "不能小于0")
    @Max(value = 1,message = "不能大于1")
    private Integer isMatching;

}
