package com.welsatec.app.pojos.vo.campus;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数量 + 条目名称（如 "楼栋"、"床位"）；宿舍区条目在指定 id 时 count 放的是宿舍区名称
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CountNameVo {
    /** 数量（或名称），数字与字符串都可能 */
    private Object count;
    /** 条目名称 */
    private String name;
}
