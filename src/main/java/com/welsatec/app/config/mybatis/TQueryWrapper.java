/*
 * A string-column QueryWrapper whose helpers add a condition only when their input is non-empty,
 * each returning the wrapper for chaining. Empty strings, null and empty collections add nothing,
 * so optional filters from a DTO can be chained straight through.
 */
package com.welsatec.app.config.mybatis;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.Collection;
import java.util.List;

public class TQueryWrapper<T> extends QueryWrapper<T> {

    public TQueryWrapper<T> eqNotEmpty(String column, Object val) {
        if (ObjectUtil.isNotEmpty(val)) {
            this.eq(column, val);
        }
        return this;
    }

    public TQueryWrapper<T> eqNotEmpty(String column, String val) {
        if (CharSequenceUtil.isNotEmpty(val)) {
            this.eq(column, val);
        }
        return this;
    }

    public TQueryWrapper<T> ltNotEmpty(String column, String val) {
        if (CharSequenceUtil.isNotEmpty(val)) {
            this.lt(column, val);
        }
        return this;
    }

    public TQueryWrapper<T> inNotEmpty(String column, List<String> val) {
        if (CollUtil.isNotEmpty(val)) {
            this.in(column, val);
        }
        return this;
    }


    /**
     * A Collection argument resolves to this overload rather than the Object one, and it produces
     * IN, not equality.
     */
    public TQueryWrapper<T> eqNotEmpty(String column, Collection<?> val) {
        if (CollUtil.isNotEmpty(val)) {
            this.in(column, val);
        }
        return this;
    }

    public TQueryWrapper<T> eqNotEmptyLike(String column, String val) {
        if (CharSequenceUtil.isNotEmpty(val)) {
            this.like(column, val);
        }
        return this;
    }

    /**
     * Only the first argument decides whether the HAVING clause is added, and the second is used
     * as the raw HAVING text.
     */
    public TQueryWrapper<T> eqNotEmptyHaving(String dto, String val) {
        if (CharSequenceUtil.isNotEmpty(dto)) {
            this.having(val);
        }
        return this;
    }

    public TQueryWrapper<T> gtNotEmpty(String column, String val) {
        if (CharSequenceUtil.isNotEmpty(val)) {
            this.gt(column, val);
        }
        return this;
    }

    /**
     * Both bounds must be non-empty. With only a start value, for example "2024" and "", no
     * condition is added at all.
     */
    public TQueryWrapper<T> gtNotEmptyBetween(String column, String val, String val2) {
        if (StrUtil.isNotEmpty(val) && StrUtil.isNotEmpty(val2)) {
            this.between(column, val, val2);
        }
        return this;
    }
}
