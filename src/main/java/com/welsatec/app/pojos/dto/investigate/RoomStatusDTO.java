package com.welsatec.app.pojos.dto.investigate;

import com.kepai.base.pojos.dto.IdDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 整幢房间的检查状态；id为检查周期id
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RoomStatusDTO extends IdDTO {

    /**
     * 查寝任务id
     */
    private String questId;

    /**
     * 楼id
     */
    private String louId;

    /**
     * 检查状态，0为未检查
     */
    private Integer status;

}
