/*
 * Carries paged filters for check-in records: status, class-or-dormitory type, building, college,
 * major, floor and room.
 */
package com.welsatec.app.pojos.dto.app;

import com.kepai.base.pojos.dto.PageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * Lombok accessors; with callSuper true, equality also compares the inherited PageDTO fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CheckInRecordDTO extends PageDTO {

    /**
     * 入住状态
     */
    private String status;

    /**
     * 班级 or 宿舍
     */
    private String type;

    /**
     * 楼栋
     */
    private Integer louId;
    /**
     * Holds several building ids as strings, next to the single Integer louId.
     */
    private List<String> louIds;

    /**
     * 学院
     */
    private String college;

    /**
     * 专业
     */
    private String major;

    /**
     * 楼层
     */
    private Integer floorId;
    /**
     * 宿舍
     */
    private Integer roomId;

}
