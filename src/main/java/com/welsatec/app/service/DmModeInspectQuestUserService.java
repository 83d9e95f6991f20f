/*
 * Pages per-user inspection task rows joined to their task through the mapper's questList query.
 * Grouping by the user-row id makes each row appear once, and both the task and the user row must
 * be non-deleted.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeInspectQuestUserMapper;
import com.welsatec.app.pojos.dao.DmModeInspectQuestUser;
import com.welsatec.app.pojos.dto.investigate.LouQuestRecordPageDTO;
import com.welsatec.app.pojos.vo.investigate.QuestListVo;

import org.springframework.stereotype.Service;

@Service
public class DmModeInspectQuestUserService extends ServiceImpl<DmModeInspectQuestUserMapper, DmModeInspectQuestUser> {

    /**
     * The building, status (matched against is_inspect) and user filters apply only when
     * non-empty. The quest id and the period id, taken from the DTO's id, are always applied. The
     * title keyword is matched through likeColumns.
     */
    public Page<QuestListVo> questList(LouQuestRecordPageDTO dto) {
        QueryWrapper<DmModeInspectQuestUser> wrapper = new QueryWrapper<>();
        wrapper.eq("dmiqu.is_deleted", 0);
        wrapper.eq(StrUtil.isNotEmpty(dto.getLouId()), "dmiq.lou_id", dto.getLouId());
        if(StrUtil.isNotEmpty(dto.getStatus())){
            wrapper.eq( "dmiqu.is_inspect", dto.getStatus());
        }
        wrapper.eq(StrUtil.isNotEmpty(dto.getUserId()), "dmiqu.user_id", dto.getUserId());
        wrapper.eq( "dmiq.is_deleted", 0);
        wrapper.eq( "dmiqu.quest_id", dto.getQuestId());
        wrapper.eq( "dmiqu.period_id", dto.getId());
        wrapper.eq( "dmiq.is_deleted", 0);
        wrapper.groupBy("dmiqu.id");
        dto.likeColumns(wrapper, new String[]{"dmiq.title"});
        return getBaseMapper().questList(dto.pageObj(), wrapper);
    }
}
