package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmElectricityFee;

/**
 * 电费登记记录 Mapper
 */
public interface DmElectricityFeeMapper extends BaseMapper<DmElectricityFee> {
}
