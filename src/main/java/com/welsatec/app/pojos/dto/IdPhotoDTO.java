/*
 * Holds a record id, a photo and three integer check answers, each required by Bean Validation.
 */
package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class IdPhotoDTO {

    @NotNull(message = "请选择记录")
    private Long id;
    /**
     * NotEmpty rejects both null and an empty string.
     */
    @NotEmpty(message = "请上传照片")
    private String photo;
    @NotNull(message = "请选择空调遥控器是否回收")
    private Integer acRemote;
    @NotNull(message = "请选择家具是否完好、有无确实（床垫、椅）")
    private Integer furniture;
    @NotNull(message = "请选择房间内是否还有室友未退宿")
    private Integer roomMate;

}
