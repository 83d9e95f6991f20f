/*
 * Reads the list of forbidden user types from the undeleted forbidden-type rows.
 */
package com.welsatec.app.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeUserTypeForbiddenMapper;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.DmModeUserTypeForbidden;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DmModeUserTypeForbiddenService extends ServiceImpl<DmModeUserTypeForbiddenMapper, DmModeUserTypeForbidden> {

    public List<Integer> getType() {
        List<DmModeUserTypeForbidden> list = this.list(new LambdaQueryWrapper<DmModeUserTypeForbidden>().eq(NewBaseDAO::getIsDeleted, 0));
        // The true flag drops null types, and duplicates are kept.
        List<Integer> typeList = CollUtil.map(list, DmModeUserTypeForbidden::getType, true);
        // With no rows, or only null types, the result is the single-element list [-1], so callers
        // never receive an empty list.
        if (CollUtil.isEmpty(typeList)) {
            return CollUtil.newArrayList(-1);
        }
        return typeList;
    }
}
