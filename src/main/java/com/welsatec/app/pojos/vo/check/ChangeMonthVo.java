/*
 * Bundles a list of MonthChangeVo entries with two totals: a stay-out count and a check-in count.
 */
package com.welsatec.app.pojos.vo.check;

import com.welsatec.app.pojos.vo.MonthChangeVo;
import lombok.Data;

import java.util.List;

@Data
public class ChangeMonthVo {
    private List<MonthChangeVo> list;

    private Integer stayOutCount;

    private Integer checkInCount;
}
