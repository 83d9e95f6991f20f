/*
 * Building summary that holds its floors as a nested list of GetFloorHomeVo entries.
 */
package com.welsatec.app.pojos.vo.home;

import java.util.List;

import lombok.Data;

/**
 *  楼栋信息
 */
@Data
public class GetLouHomeVo {

    private String id;

    private String louName;

    //空床位
    private String nullBed;

    //学院已入住
    private String allCount;

    private List<GetFloorHomeVo> floor;
}
