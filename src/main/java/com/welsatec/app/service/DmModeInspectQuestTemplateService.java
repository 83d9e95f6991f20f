/*
 * Adds nothing to the MyBatis-Plus base service; all reads and writes go through the inherited
 * methods.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeInspectQuestTemplateMapper;
import com.welsatec.app.pojos.dao.DmModeInspectQuestTemplate;

import org.springframework.stereotype.Service;

@Service
public class DmModeInspectQuestTemplateService extends ServiceImpl<DmModeInspectQuestTemplateMapper, DmModeInspectQuestTemplate> {
}
