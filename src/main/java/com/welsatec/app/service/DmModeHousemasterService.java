/*
 * Pages and edits housemasters together with the lous each one is linked to, handing the link rows
 * to DmModeRelationshipLouService. editHousemaster saves the housemaster first, so that an insert
 * has an id before its links are rewritten.
 */
package com.welsatec.app.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeHousemasterMapper;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.dto.mode.EditHousemasterDTO;
import com.welsatec.app.pojos.vo.mode.ListLouVo;
import com.welsatec.app.pojos.vo.mode.PageHousemasterVo;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DmModeHousemasterService extends ServiceImpl<DmModeHousemasterMapper, DmModeHousemaster> {
    @Autowired
    DmModeRelationshipLouService dmModeRelationshipLouService;

    public DmModeRelationshipLouService getDmModeRelationshipLouService() {
        return dmModeRelationshipLouService;
    }

    /**
     * Returns non-deleted housemasters, newest first, with search over name, no and phone added by
     * dto.likeColumns. Each record then gets its lou list through one extra query per row.
     */
    public Page<PageHousemasterVo> pageHousemaster(PageDTO dto) {
        QueryWrapper<DmModeHousemaster> wrapper = new QueryWrapper<DmModeHousemaster>();
        wrapper.eq("is_deleted", 0);
        wrapper.orderByDesc("create_time");
        dto.likeColumns(wrapper, "name", "no", "phone");
        Page<PageHousemasterVo> page = dto.pageObj();
        List<PageHousemasterVo> records = baseMapper.pageHousemaster(page, wrapper).getRecords();
        for (PageHousemasterVo vo : records) {
            List<ListLouVo> list = dmModeRelationshipLouService.listLou(vo.getId());
            vo.setLous(list);
        }
        // The object returned is the page handed to the mapper, not the mapper's return value.
        return page;
    }

    public void editHousemaster(EditHousemasterDTO dto) {
        DmModeHousemaster housemaster = BeanUtil.copyProperties(dto, DmModeHousemaster.class);
        // The staff number is checked for duplicates on create and on update, leaving out the
        // record being updated.
        DmModeHousemaster one = this.getOne(new QueryWrapper<DmModeHousemaster>().eq("is_deleted", 0).eq("no", housemaster.getNo()).ne(StrUtil.isNotEmpty(housemaster.getId()), "id", housemaster.getId()).last("limit 1"));
        if (ObjectUtil.isNotEmpty(one)) {
            throw new ApiException("已经工号存在");
        }
        this.saveOrUpdate(housemaster);
        // An empty or null louIds list leaves the current links untouched.
        dmModeRelationshipLouService.editLou(dto.getLouIds(), housemaster.getId());
    }

    public void delHousemaster(IdDTO dto) {
        // Only the housemaster row is deleted here; its relationship rows are left in place.
        baseMapper.deleteById(dto.getId());
    }
}
