package com.welsatec.app.pojos.dto.menu;

import lombok.Data;

/**
 * <pre>
 * 添加编辑模块中的功能，新增时需要二级模块id和功能标识
 * </pre>
 */
@Data
public class ActionEditDTO {

    /**
     * 功能id
     */
    private String id;
    /**
     * 二级模块id
     */
    private String modeId;
    /**
     * 功能名称
     */
    private String name;
    /**
     * 功能标识
     */
    private String action;
}
