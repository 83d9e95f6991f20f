package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeEquipmentRecord;

/**
 * <p>
 * 宿舍内设备记录表 Mapper 接口
 */
public interface DmModeEquipmentRecordMapper extends BaseMapper<DmModeEquipmentRecord> {

}
