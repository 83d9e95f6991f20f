package com.welsatec.app.pojos.dto.menu;

import lombok.Data;

/**
 * <pre>
 * 添加编辑二级模块，id为空时新增
 * </pre>
 */
@Data
public class ModuleSubEditDTO {

    /**
     * 二级模块id
     */
    private String id;
    /**
     * 一级模块id
     */
    private String moduleId;
    /**
     * 名称
     */
    private String name;
    /**
     * 路径
     */
    private String path;
    /**
     * 图标
     */
    private String icon;
    /**
     * 排序
     */
    private Integer seq;
}
