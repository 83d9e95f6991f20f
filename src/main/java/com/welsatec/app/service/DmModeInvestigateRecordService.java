package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeInvestigateRecordMapper;
import com.welsatec.app.pojos.dao.DmModeInvestigateRecord;

import org.springframework.stereotype.Service;

/**
 * 调研记录 服务层实现
 */
@Service
public class DmModeInvestigateRecordService extends ServiceImpl<DmModeInvestigateRecordMapper, DmModeInvestigateRecord> {

}
