package com.welsatec.app.pojos.vo;

import lombok.Data;

/**
 * 通用的 id + 名称 选项
 */
@Data
public class IdNameVo {
    /**
     * Also the base of FloorNameVo, where the id can be a floor or a room.
     */
    private String id;
    private String name;
}
