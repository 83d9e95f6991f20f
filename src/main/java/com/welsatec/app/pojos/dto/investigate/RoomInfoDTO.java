package com.welsatec.app.pojos.dto.investigate;

import com.kepai.base.pojos.dto.IdDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 房间检查信息；id为检查周期id
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RoomInfoDTO extends IdDTO {

    /**
     * 查寝任务id
     */
    private String questId;

    /**
     * 房间id
     */
    private String roomId;

}
