/*
 * Builds a paged, filtered list of access records for the user named in the current token. Each
 * optional filter is added only when its DTO field is non-empty. The keyword search covers user
 * number, user name and lou name. Rows are grouped by record id and ordered newest first, then the
 * mapper's recordList query runs with the caller's id from TokenParse.
 */
package com.welsatec.app.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AsRecordMapper;
import com.welsatec.app.pojos.dao.AsRecord;
import com.welsatec.app.pojos.dto.RecordListDTO;
import com.welsatec.app.pojos.vo.RecordListVo;
import com.kepai.base.pojos.TokenParse;

import org.springframework.stereotype.Service;

@Service
public class AsRecordService extends ServiceImpl<AsRecordMapper, AsRecord> {
    public Page<RecordListVo> recordList(RecordListDTO dto) {

        Page<RecordListVo> page = dto.pageObj();
        QueryWrapper<AsRecord> wrapper = new QueryWrapper<>();
        wrapper.eq("ar.is_deleted", 0);
        if (StrUtil.isNotEmpty(dto.getInout())) {
            wrapper.eq("ar.event_type", dto.getInout());
        }
        if (StrUtil.isNotEmpty(dto.getResult())) {
            wrapper.eq("ar.result", dto.getResult());
        }
        if (StrUtil.isNotEmpty(dto.getLouId())) {
            wrapper.eq("ar.lou_id", dto.getLouId());
        }
        // The time range applies only when both ends are given, and one end alone is ignored;
        // BETWEEN includes both bounds.
        if (StrUtil.isNotEmpty(dto.getStartTime()) && StrUtil.isNotEmpty(dto.getEndTime())) {
            wrapper.between("ar.create_time",
                    DateUtil.parse(dto.getStartTime()),
                    DateUtil.parse(dto.getEndTime()));
        }
        if (StrUtil.isNotEmpty(dto.getOpenType())) {
            // likeRight is a prefix match, so an open type of "1" also matches "12".
            wrapper.likeRight("ar.open_type", dto.getOpenType());
        }
        dto.likeColumns(wrapper, "ar.user_no", "ar.user_name", "ar.lou_name");
        // Grouping by record id keeps one row per record in the result.
        wrapper.groupBy("ar.id");
        wrapper.orderByDesc("ar.create_time");

        AsRecordMapper mapper = this.getBaseMapper();
        return mapper.recordList(page, wrapper, TokenParse.parse().getId());
    }
}
