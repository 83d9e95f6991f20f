package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeHouseApply;

/**
 * <p>
 * 申请居住房间表 Mapper 接口
 * </p>
 *
 */
public interface DmModeHouseApplyMapper extends BaseMapper<DmModeHouseApply> {
}
