package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeExportRecordsMapper;
import com.welsatec.app.pojos.dao.DmModeExportRecords;

import org.springframework.stereotype.Service;

/**
 * <p>
 *  导出记录 service
 * </p>
 *
 */
@Service
public class DmModeExportRecordsService extends ServiceImpl<DmModeExportRecordsMapper, DmModeExportRecords> {



}
