/*
 * Manages time configs: soft delete by id, insert or update from a DTO, and a paged list of
 * configs that are not deleted, highest id first.
 */
package com.welsatec.app.service;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AsDeviceTimeConfigMapper;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.AsDeviceTimeConfig;
import com.welsatec.app.pojos.dto.device.DeviceTimeConfigDTO;
import com.kepai.base.pojos.dto.PageDTO;

import org.springframework.stereotype.Service;

@Service
public class AsDeviceTimeConfigService extends ServiceImpl<AsDeviceTimeConfigMapper, AsDeviceTimeConfig> {

    /**
     * Sets the deleted flag instead of removing the row, so timeList no longer shows it; an id
     * that matches no row updates nothing.
     */
    public void timeDel(String id) {
        this.update(new LambdaUpdateWrapper<AsDeviceTimeConfig>()
                .eq(NewBaseDAO::getId, id)
                .set(NewBaseDAO::getIsDeleted, 1));
    }

    public void timeEdit(DeviceTimeConfigDTO dto) {
        // Only properties whose names match between the DTO and the entity are copied;
        // saveOrUpdate inserts when the copied id is null or not found, and updates otherwise.
        AsDeviceTimeConfig timeConfig = BeanUtil.copyProperties(dto,AsDeviceTimeConfig.class);
        this.saveOrUpdate(timeConfig);

    }

    public Page<AsDeviceTimeConfig> timeList(PageDTO dto) {
        // Deleted configs are filtered out, and ids are ordered as the column stores them.
        return this.page(dto.pageObj(),new LambdaQueryWrapper<AsDeviceTimeConfig>()
                .eq(NewBaseDAO::getIsDeleted,0)
                .orderByDesc(NewBaseDAO::getId));
    }
}
