package com.welsatec.app.pojos.vo;

import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学院分页列表：学院信息加所属校区名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CollegeVo extends DmModeSchoolCampusCollege {
    /** 校区名称 */
    private String campusName;
}
