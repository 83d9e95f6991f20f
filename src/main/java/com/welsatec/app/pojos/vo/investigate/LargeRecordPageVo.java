/*
 * Extends the inspection record view with a building name and an inspected flag for the
 * large-screen page; equality includes the inherited fields.
 */
package com.welsatec.app.pojos.vo.investigate;

import com.welsatec.app.pojos.vo.room.InvestigateRecordVo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 内务检记录分页列表（大屏）：检查记录，加上楼栋和是否已检查
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LargeRecordPageVo extends InvestigateRecordVo {

    private String louName;

    /**
     * A String here, while the daily task views hold isInspect as an Integer.
     */
    private String isInspect;

}
