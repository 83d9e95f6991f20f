/*
 * Reads equipment for a paged list and for a single-item detail, both through the mapper's
 * pageEquipment query with rows grouped per equipment id. Any row without a stored address gets
 * one built from the campus, building and floor names joined by "--".
 */
package com.welsatec.app.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeEquipmentMapper;
import com.welsatec.app.pojos.dao.DmModeEquipment;
import com.welsatec.app.pojos.dto.mode.PageEquipmentDTO;
import com.welsatec.app.pojos.vo.mode.PageEquipmentVo;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DmModeEquipmentService extends ServiceImpl<DmModeEquipmentMapper, DmModeEquipment> {

    /**
     * Applies the status filter only when it is non-empty, matches the name keyword through
     * likeColumns, and sorts newest first. It returns the page passed to the mapper, whose records
     * are the ones given addresses.
     */
    public Page<PageEquipmentVo> pageEquipment(PageEquipmentDTO dto) {
        QueryWrapper<DmModeEquipment> wrapper = new QueryWrapper<>();
        wrapper.eq("dme.is_deleted", 0);
        if(StrUtil.isNotEmpty(dto.getStatus())){
            wrapper.eq("dme.status", dto.getStatus());
        }
        wrapper.groupBy("dme.id");
        wrapper.orderByDesc("dme.create_time");
        dto.likeColumns(wrapper, new String[]{"dme.name"});
        Page<PageEquipmentVo> page = dto.pageObj();
        Page<PageEquipmentVo> pageEquipment = getBaseMapper().pageEquipment(page, wrapper);
        List<PageEquipmentVo> records = pageEquipment.getRecords();
        for (PageEquipmentVo record : records) {
            if(StrUtil.isEmpty(record.getAddress())){
                // For example, campus "North", building "A" and floor "3" give "North--A--3"; a
                // null part appears as "null".
                record.setAddress(record.getCampusName()+"--"+record.getLouName()+"--"+record.getFloorName());
            }
        }
        return page;
    }

    /**
     * Fetches one item through the paged query with a default Page. Returns the first record, or
     * null when the id matches nothing or the row is deleted.
     */
    public PageEquipmentVo detailsEquipment(String id) {
        QueryWrapper<DmModeEquipment> wrapper = new QueryWrapper<>();
        wrapper.eq("dme.is_deleted", 0);
        wrapper.eq("dme.id", id);
        Page<PageEquipmentVo> pageEquipment = getBaseMapper().pageEquipment(new Page<>(), wrapper);
        List<PageEquipmentVo> records = pageEquipment.getRecords();
        for (PageEquipmentVo record : records) {
            if(StrUtil.isEmpty(record.getAddress())){
                record.setAddress(record.getCampusName()+"--"+record.getLouName()+"--"+record.getFloorName());
            }
        }
        if(records.size()>0){
            return records.get(0);
        }
        return null;
    }
}
