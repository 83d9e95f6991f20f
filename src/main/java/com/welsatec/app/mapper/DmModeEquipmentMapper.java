package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeEquipment;
import com.welsatec.app.pojos.vo.mode.PageEquipmentVo;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 宿舍内设备表 Mapper 接口
 * </p>
 */
public interface DmModeEquipmentMapper extends BaseMapper<DmModeEquipment> {

    /**
     * 设备分页
     * @param page 分页
     * @param ew 搜索
     * @return 返回
     */
    Page<PageEquipmentVo> pageEquipment(Page<PageEquipmentVo> page, @Param("ew") QueryWrapper<DmModeEquipment> ew);
}
