package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmDoorLockInfo;
import com.welsatec.app.pojos.vo.doorlock.DmDoorLockInfoVo;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 门锁信息 Mapper 接口
 * </p>
 */
public interface DmDoorLockInfoMapper extends BaseMapper<DmDoorLockInfo> {
    /**
     * 门锁列表分页
     * @param page 分页参数
     * @param ew 搜索参数
     * @return r
     */
    Page<DmDoorLockInfoVo> doorLockInfoPage(Page<DmDoorLockInfoVo> page, @Param("ew") QueryWrapper<? extends DmDoorLockInfo> ew);
}
