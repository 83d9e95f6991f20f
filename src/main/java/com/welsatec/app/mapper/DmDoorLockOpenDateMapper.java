package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmDoorLockOpenDate;

/**
 * <p>
 * 用户身份在指定时间内生效
 * </p>
 */
public interface DmDoorLockOpenDateMapper extends BaseMapper<DmDoorLockOpenDate> {

}
