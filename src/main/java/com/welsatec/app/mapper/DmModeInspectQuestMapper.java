package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeInspectQuest;

/**
 * <p>
 * 巡查问题 Mapper 接口
 */
public interface DmModeInspectQuestMapper extends BaseMapper<DmModeInspectQuest> {

}
