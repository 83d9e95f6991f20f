package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmDoorLockOperateRecord;
import com.welsatec.app.pojos.vo.doorlock.DmDoorLockOperateRecordVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 门禁操作记录 Mapper 接口
 * </p>
 */
public interface DmDoorLockOperateRecordMapper extends BaseMapper<DmDoorLockOperateRecord> {
    /**
     * 门锁开锁记录分页
     * @param page 分页参数
     * @param ew 搜索参数
     * @return r
     */
    List<DmDoorLockOperateRecordVo> recordPage(Page<DmDoorLockOperateRecordVo> page, @Param("ew") QueryWrapper<DmDoorLockOperateRecord> ew);
}
