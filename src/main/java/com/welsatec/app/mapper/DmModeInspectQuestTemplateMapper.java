package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeInspectQuestTemplate;

/**
 * <p>
 * 检查项模板类型 Mapper 接口
 */
public interface DmModeInspectQuestTemplateMapper extends BaseMapper<DmModeInspectQuestTemplate> {

}
