package com.welsatec.app.pojos.dto.bed;

import lombok.Data;

/**
 * <pre>
 * 房间、换宿统计筛选
 * </pre>
 */
@Data
public class RoomStatisticsDTO {

    /**
     * 区域id
     */
    private String areaId;

    /**
     * 楼栋id
     */
    private String louId;

    /**
     * 用户类型
     */
    private String type;

    /**
     * 性别
     */
    private String sex;
}
