package com.welsatec.app.pojos.vo.home;

import lombok.Data;

/**
 * 首页-楼层下的房间信息
 */
@Data
public class GetFloorHomeVo {
    /** 房间id */
    private String id;

    /** 房号 */
    private String roomNo;

    //空床位
    private String nullBed;

    //学院已入住
    private String allCount;
}
