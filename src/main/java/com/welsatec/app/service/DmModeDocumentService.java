/*
 * Pages documents newest first, optionally narrowed by a date prefix and by a keyword over title
 * and content.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDocumentMapper;
import com.welsatec.app.pojos.dao.DmModeDocument;
import com.welsatec.app.pojos.dto.PageDateDTO;

import org.springframework.stereotype.Service;

@Service
public class DmModeDocumentService extends ServiceImpl<DmModeDocumentMapper, DmModeDocument> {
    public Page<DmModeDocument> pageDocument(PageDateDTO dateDTO) {
        QueryWrapper<DmModeDocument> wrapper = new QueryWrapper<>();
        if (StrUtil.isNotEmpty(dateDTO.getDate())){
            // likeRight turns the date into a prefix match on create_time, so a partial date
            // matches every creation time that starts with it.
            wrapper.likeRight("create_time",dateDTO.getDate());
        }
        wrapper.orderByDesc("create_time");
        Page<DmModeDocument> page = dateDTO.pageObj();
        dateDTO.likeColumns(wrapper,"title","content");
        // selectPage fills the given page object with records and totals, which is why the same
        // page object is returned.
        this.getBaseMapper().selectPage(page,wrapper);
        return page;
    }
}
