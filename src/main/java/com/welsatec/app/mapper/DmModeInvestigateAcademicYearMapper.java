package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeInvestigateAcademicYear;

/**
 * <p>
 * 检查学年表 Mapper 接口
 */
public interface DmModeInvestigateAcademicYearMapper extends BaseMapper<DmModeInvestigateAcademicYear> {

}
