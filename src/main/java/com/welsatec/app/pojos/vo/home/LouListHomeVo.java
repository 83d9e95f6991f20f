package com.welsatec.app.pojos.vo.home;

import lombok.Data;

/**
 * 首页-宿舍区下的楼栋列表
 */
@Data
public class LouListHomeVo {
    /**
     * Building id as a string, matching LouDetailsHomeVo.id.
     */
    private String id;
    /** 楼栋名称 */
    private String louName;
    /** 楼栋性别 1 男 2 女 3 混合 */
    private String type;
}
