/*
 * Reads and rewrites the links between one housemaster and the lou ids assigned to them.
 */
package com.welsatec.app.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeRelationshipLouMapper;
import com.welsatec.app.pojos.dao.DmModeRelationshipLou;
import com.welsatec.app.pojos.vo.mode.ListLouVo;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DmModeRelationshipLouService extends ServiceImpl<DmModeRelationshipLouMapper, DmModeRelationshipLou> {
    /**
     * Joins the link rows (dmrl) with lou rows, keeping only pairs where neither is deleted,
     * newest link first.
     */
    public List<ListLouVo> listLou(String housemasterId) {
        QueryWrapper<DmModeRelationshipLou> wrapper = new QueryWrapper<DmModeRelationshipLou>();
        wrapper.eq("lou.is_deleted", 0);
        wrapper.eq("dmrl.is_deleted", 0);
        wrapper.eq("dmrl.housemaster_id", housemasterId);
        wrapper.orderByDesc("dmrl.create_time");
        return baseMapper.listLou(wrapper);
    }

    public void editLou(List<String> louIds, String housemasterId) {
        // Null or empty input returns early, so this method never clears a housemaster's links
        // down to nothing.
        if (CollUtil.isEmpty(louIds)) return;
        QueryWrapper<DmModeRelationshipLou> wrapper = new QueryWrapper<DmModeRelationshipLou>();
        wrapper.eq("housemaster_id", housemasterId);
        // All links of the housemaster are removed before the new ones are inserted, one row per
        // id, so the result matches louIds exactly, duplicates included.
        this.remove(wrapper);
        for (String id : louIds) {
            DmModeRelationshipLou lou = new DmModeRelationshipLou();
            lou.setLouId(Convert.toInt(id));
            lou.setIsDeleted(0);
            lou.setHousemasterId(housemasterId);
            this.save(lou);
        }

    }
}
