/*
 * Serves its entity purely through the inherited MyBatis-Plus service methods, without any extra
 * queries, checks or state.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeInspectQuestTemplateDateMapper;
import com.welsatec.app.pojos.dao.DmModeInspectQuestTemplateDate;

import org.springframework.stereotype.Service;

@Service
public class DmModeInspectQuestTemplateDateService extends ServiceImpl<DmModeInspectQuestTemplateDateMapper, DmModeInspectQuestTemplateDate> {
}
