/*
 * Maps numeric user-type codes to display names and to a NORMAL or CHENGJIAO category. Code
 * lookups fall back to OTHER's name or the NORMAL category, and codeOf maps free text back to a
 * code by substring match. options builds the filter list from the same constants.
 */
package com.welsatec.app.enums;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 用户类型枚举
 */
@AllArgsConstructor
@Getter
public enum UserTypeEnum {
    /**
     * Codes 0–7 are NORMAL and 20–25 are CHENGJIAO. Because the codes have a gap, lookups scan
     * values() instead of indexing.
     */
    OTHER(0, "其他", Category.NORMAL),
    UNDERGRAD(1, "本科生", Category.NORMAL),
    TEACHER(2, "老师", Category.NORMAL),
    GRADUATE(3, "研究生", Category.NORMAL),
    INTERNATIONAL(4, "留学生", Category.NORMAL),
    CONTINUING_EDU(5, "继续教育", Category.NORMAL),
    NON_STAFF(6, "非编", Category.NORMAL),
    NON_DEGREE(7, "非学历生", Category.NORMAL),
    CHENGJIAO_SELF_STUDY(20, "继教学院自考生", Category.CHENGJIAO),
    CHENGJIAO_UPGRADE_SCIENCE(21, "继教专升本-理学院", Category.CHENGJIAO),
    CHENGJIAO_UPGRADE_ART(22, "继教专升本-艺术学院", Category.CHENGJIAO),
    CHENGJIAO_SHORT_TRAIN(23, "短期培训生", Category.CHENGJIAO),
    CHENGJIAO_LONG_TRAIN(24, "长期培训生", Category.CHENGJIAO),
    CHENGJIAO_INDIVIDUAL(25, "个别生", Category.CHENGJIAO);

    public enum Category { NORMAL, CHENGJIAO }

    /**
     * Null and unknown codes both give NORMAL, so code 8 counts as NORMAL.
     */
    public static Category categoryOf(Integer code) {
        if (code == null) return Category.NORMAL;
        for (UserTypeEnum e : values()) {
            if (e.code.equals(code)) return e.category;
        }
        return Category.NORMAL;
    }

    public static boolean isChengjiao(Integer code) {
        return categoryOf(code) == Category.CHENGJIAO;
    }

    /**
     * Null or unmatched codes get OTHER's name instead of null.
     */
    public static String getName(Integer code) {
        if (code == null) return OTHER.name;
        for (UserTypeEnum e : values()) {
            if (e.code.equals(code)) return e.name;
        }
        return OTHER.name;
    }

    /**
     * Returns the code as a String, and both empty and unmatched input give "0", the same code as
     * OTHER. The scan goes backwards, so text containing the names of codes 1 and 24 returns "24".
     */
    public static String codeOf(String name) {
        if (StrUtil.isEmpty(name)) return "0";
        // search from the last constant so later entries take precedence
        UserTypeEnum[] vals = values();
        for (int i = vals.length - 1; i >= 0; i--) {
            if (StrUtil.contains(name, vals[i].name)) return String.valueOf(vals[i].code);
        }
        return "0";
    }

    /**
     * 类型筛选器选项: 留学生 + 所有继教子类型
     */
    public static List<UserTypeEnum> options() {
        // Yields seven constants in declaration order: INTERNATIONAL followed by the six CHENGJIAO
        // types.
        return Arrays.stream(values())
                .filter(e -> e == INTERNATIONAL || e.category == Category.CHENGJIAO)
                .collect(Collectors.toList());
    }

    /**
     * An Integer, so the lookups above compare with equals instead of ==.
     */
    private final Integer code;
    private final String name;
    private final Category category;
}
