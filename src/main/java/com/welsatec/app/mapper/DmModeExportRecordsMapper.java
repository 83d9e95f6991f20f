package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeExportRecords;

/**
 * <p>
 * 导出记录 Mapper 接口
 * </p>
 *
 */
public interface DmModeExportRecordsMapper extends BaseMapper<DmModeExportRecords> {

}
