/*
 * Relies entirely on the MyBatis-Plus base service for its entity, with no queries or validation
 * of its own.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeInvestigatePeriodQuestMapper;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriodQuest;

import org.springframework.stereotype.Service;

@Service
public class DmModeInvestigatePeriodQuestService extends ServiceImpl<DmModeInvestigatePeriodQuestMapper, DmModeInvestigatePeriodQuest> {
}
