/*
 * Inherits the generic MyBatis-Plus service methods for its entity and adds no queries or rules.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeInspectQuestMapper;
import com.welsatec.app.pojos.dao.DmModeInspectQuest;

import org.springframework.stereotype.Service;

@Service
public class DmModeInspectQuestService extends ServiceImpl<DmModeInspectQuestMapper, DmModeInspectQuest> {
}
