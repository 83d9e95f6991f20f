/*
 * Service for student check-assignment detail records; it has no code of its own and offers only
 * the generic single-table operations inherited from the MyBatis-Plus base service.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeStudentCheckAssignDetailsMapper;
import com.welsatec.app.pojos.dao.DmModeStudentCheckAssignDetails;

import org.springframework.stereotype.Service;

@Service
public class DmModeStudentCheckAssignDetailsService extends ServiceImpl<DmModeStudentCheckAssignDetailsMapper, DmModeStudentCheckAssignDetails> {
}
