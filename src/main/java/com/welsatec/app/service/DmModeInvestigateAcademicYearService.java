/*
 * Provides just the inherited MyBatis-Plus CRUD and query operations for its entity, with no
 * custom methods.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeInvestigateAcademicYearMapper;
import com.welsatec.app.pojos.dao.DmModeInvestigateAcademicYear;

import org.springframework.stereotype.Service;

@Service
public class DmModeInvestigateAcademicYearService extends ServiceImpl<DmModeInvestigateAcademicYearMapper, DmModeInvestigateAcademicYear> {
}
