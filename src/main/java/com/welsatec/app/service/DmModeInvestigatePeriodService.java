/*
 * Inherits standard MyBatis-Plus CRUD behaviour for its entity and declares no additional members.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeInvestigatePeriodMapper;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriod;

import org.springframework.stereotype.Service;

@Service
public class DmModeInvestigatePeriodService extends ServiceImpl<DmModeInvestigatePeriodMapper, DmModeInvestigatePeriod> {
}
