/*
 * A LambdaQueryWrapper whose helpers add a condition only when the given value is non-empty, so
 * optional filters can be chained without if-blocks. Every method returns the wrapper for
 * chaining, but likeColumns is declared to return the base LambdaQueryWrapper type.
 */
package com.welsatec.app.config.mybatis;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.Collection;

public class TLambdaQueryWrapper<T> extends LambdaQueryWrapper<T> {

    public TLambdaQueryWrapper<T> eqNotEmpty(SFunction<T, ?> column, Object val) {
        if (ObjectUtil.isNotEmpty(val)) {
            this.eq(column, val);
        }
        return this;
    }

    /**
     * A collection argument picks this overload over the Object one. A non-empty collection
     * becomes an IN condition, not an equality.
     */
    public TLambdaQueryWrapper<T> eqNotEmpty(SFunction<T, ?> column, Collection<?> val) {
        if (CollUtil.isNotEmpty(val)) {
            this.in(column, val);
        }
        return this;
    }

    public TLambdaQueryWrapper<T> eqNotEmpty(SFunction<T, ?> column, String val) {
        if (CharSequenceUtil.isNotEmpty(val)) {
            this.eq(column, val);
        }
        return this;
    }

    public TLambdaQueryWrapper<T> eqNotEmptyLike(SFunction<T, ?> column, String val) {
        if (CharSequenceUtil.isNotEmpty(val)) {
            this.like(column, val);
        }
        return this;
    }

    /**
     * Only the first argument is tested. The second is applied as the raw HAVING text when the
     * first is non-empty.
     */
    public TLambdaQueryWrapper<T> eqNotEmptyHaving(String dto, String val) {
        if (CharSequenceUtil.isNotEmpty(dto)) {
            this.having(val);
        }
        return this;
    }

    public TLambdaQueryWrapper<T> gtNotEmpty(SFunction<T, ?> column, String val) {
        if (CharSequenceUtil.isNotEmpty(val)) {
            this.gt(column, val);
        }
        return this;
    }

    public TLambdaQueryWrapper<T> inNotEmpty(SFunction<T, ?> column, Collection<?> val) {
        if (ObjectUtil.isNotEmpty(val)) {
            this.in(column, val);
        }
        return this;
    }

    @SafeVarargs
    public final LambdaQueryWrapper<T> likeColumns(PageDTO pageDTO, SFunction<T, ?>... columns) {

        // The keyword is trimmed first, so a keyword of only spaces adds no condition.
        String keyword = StrUtil.trim(pageDTO.getKeyword());

        if (StrUtil.isEmpty(keyword) || columns == null || columns.length <= 0) {
            return this;
        }

        // All LIKE conditions go in one parenthesised group that is ANDed to the rest. With
        // keyword "ab" and two columns, a row matches if either column contains "ab".
        return this.and((con) -> {
            for (SFunction<T, ?> column : columns) {
                con.like(column, keyword).or();
            }
        });
    }
}
