package com.welsatec.app.pojos.vo;

import lombok.Data;

/**
 * 名称/类型 + 数量 统计项（如楼栋男女人数：type 1 男，2 女）
 */
@Data
public class NameVo {
    /**
     * Label of the item; count is a String, not a number.
     */
    private String name;
    /** 类型 */
    private String type;
    /** 数量 */
    private String count;
}
