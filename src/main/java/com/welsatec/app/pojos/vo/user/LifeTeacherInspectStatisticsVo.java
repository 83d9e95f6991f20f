/*
 * Adds a life teacher's user id and name to the statistics fields inherited from
 * InspectStatisticsVo, giving one object per teacher.
 */
package com.welsatec.app.pojos.vo.user;

import com.welsatec.app.pojos.vo.home.InspectStatisticsVo;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 一位生活老师在检查周期内的审查统计：应查（totality）、已查（complete）、未查（uncompleted）
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LifeTeacherInspectStatisticsVo extends InspectStatisticsVo {

    private String userId;

    private String userName;

}
