package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriodQuest;

/**
 * <p>
 * 根据检查周期生成的检查项 Mapper 接口
 */
public interface DmModeInvestigatePeriodQuestMapper extends BaseMapper<DmModeInvestigatePeriodQuest> {

}
