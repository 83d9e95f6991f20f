package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.AsDeviceTime;
import com.welsatec.app.pojos.dao.AsDeviceTimeUser;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 考勤机管理 Mapper 接口
 */
public interface AsDeviceTimeMapper extends BaseMapper<AsDeviceTime> {
    /**
     * 获取人员的考勤机组id
     * @param ew sql
     * @return t
     */
    AsDeviceTime getTime(@Param("ew") QueryWrapper<AsDeviceTimeUser> ew);
}
