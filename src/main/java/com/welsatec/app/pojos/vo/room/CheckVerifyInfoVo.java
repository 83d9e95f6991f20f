/*
 * Holds the review detail of one accommodation change: whom and what it concerns, the source and
 * target bed ids, and the review steps as DmStudentCheckRecords entities. The date is kept as a
 * String, not a Date.
 */
package com.welsatec.app.pojos.vo.room;

import com.welsatec.app.pojos.dao.DmStudentCheckRecords;
import lombok.Data;

import java.util.List;

/**
 * 排寝审核详情
 */
@Data
public class CheckVerifyInfoVo {

    /**
     * 住宿变更记录id
     */
    private Integer id;

    /**
     * 标题；调宿时用原宿舍填入占位
     */
    private String title;

    private String studentName;

    private String studentNumber;

    private String collegeName;

    private String status;

    /**
     * 确认类型，如“调宿”
     */
    private String checkType;

    private String date;

    /**
     * 变更说明
     */
    private String remark;

    /**
     * 原床位id
     */
    private Integer oldDormId;

    /**
     * 去往床位id
     */
    private Integer toDormId;

    /**
     * 审核记录，按 sort 升序
     */
    private List<DmStudentCheckRecords> verifyList;

}
