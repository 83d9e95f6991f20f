/*
 * Provides the standard MyBatis-Plus service operations for DmModeStudentClassification records
 * through its mapper, adding no methods of its own.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeStudentClassificationMapper;
import com.welsatec.app.pojos.dao.DmModeStudentClassification;

import org.springframework.stereotype.Service;

@Service
public class DmModeStudentClassificationService extends ServiceImpl<DmModeStudentClassificationMapper, DmModeStudentClassification> {
}
