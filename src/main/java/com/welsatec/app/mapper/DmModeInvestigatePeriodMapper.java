package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriod;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 检查周期、检查指定学期 Mapper 接口
 */
public interface DmModeInvestigatePeriodMapper extends BaseMapper<DmModeInvestigatePeriod> {
    /**
     * 周期列表
     * @param page 分页
     * @param ew 搜索参数
     * @return r
     */
    Page<DmModeInvestigatePeriod> pageYearRx(Page<Object> page, @Param("ew") QueryWrapper<DmModeInvestigatePeriod> ew);
}
