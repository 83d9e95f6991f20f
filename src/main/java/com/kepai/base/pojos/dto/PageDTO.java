package com.kepai.base.pojos.dto;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import lombok.Data;

/**
 * Paging, keyword and ordering fields of a list request.
 */
@Data
public class PageDTO {

    /** Offset of the first row asked for, from 0. */
    private String start = "0";

    /** Rows a page; -1 answers all rows. */
    private String length = "10";

    /** Searched in the columns that the endpoint names. */
    private String keyword;

    /** Column to order by, and "asc" or "desc". */
    private String orderField;

    private String orderType;

    public <T> Page<T> pageObj() {
        long size = NumberUtil.parseLong(length);
        // Offsets map to 1-based pages: start 25 with length 10 gives page 3. A start inside a
        // page rounds down to that page, and a length of 0 or less always gives page 1.
        long current = size > 0 ? NumberUtil.parseLong(start) / size + 1 : 1;
        return new Page<>(current, size);
    }

    /** Adds "(c1 LIKE %keyword% OR c2 LIKE ...)" when a keyword is given. */
    public void likeColumns(QueryWrapper<?> wrapper, String... columns) {
        String kw = StrUtil.trim(keyword);
        if (StrUtil.isEmpty(kw) || columns == null || columns.length == 0) {
            return;
        }
        // and() keeps the ORs inside brackets, so they cannot loosen the other conditions of the
        // query.
        wrapper.and(w -> {
            for (String column : columns) {
                w.like(column, kw).or();
            }
        });
    }

    /** Orders by the requested column; a name that is not a plain column is ignored. */
    public void doOrder(QueryWrapper<?> wrapper) {
        // Only letters, digits, underscores and dots pass, so nothing else is pasted into ORDER
        // BY.
        if (StrUtil.isEmpty(orderField) || !ReUtil.isMatch("[A-Za-z0-9_.]+", orderField)) {
            return;
        }
        // Any orderType other than asc, including none, sorts descending.
        wrapper.orderBy(true, "asc".equalsIgnoreCase(orderType), orderField);
    }
}
