/*
 * Pages the records of one equipment item, newest first, skipping deleted rows. The DTO's id is
 * the equipment id, and the DTO also supplies the page. selectPage fills that page in place, which
 * is why the page object itself is returned.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeEquipmentRecordMapper;
import com.welsatec.app.pojos.dao.DmModeEquipmentRecord;
import com.welsatec.app.pojos.dto.specialty.IdDTO;

import org.springframework.stereotype.Service;

@Service
public class DmModeEquipmentRecordService extends ServiceImpl<DmModeEquipmentRecordMapper, DmModeEquipmentRecord> {

    public Page<DmModeEquipmentRecord> pageRecord(IdDTO dto) {
        QueryWrapper<DmModeEquipmentRecord> wrapper = new QueryWrapper<>();
        wrapper.eq("is_deleted", 0);
        wrapper.eq("equipment_id", dto.getId());
        wrapper.orderByDesc("create_time");
        Page<DmModeEquipmentRecord> page = dto.pageObj();
        getBaseMapper().selectPage(page, wrapper);
        return page;
    }
}
