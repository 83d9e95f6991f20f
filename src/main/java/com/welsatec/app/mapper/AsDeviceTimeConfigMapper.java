package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.AsDeviceTimeConfig;

/**
 * <p>
 * 考勤机时间组配置表 Mapper 接口
 */
public interface AsDeviceTimeConfigMapper extends BaseMapper<AsDeviceTimeConfig> {

}
