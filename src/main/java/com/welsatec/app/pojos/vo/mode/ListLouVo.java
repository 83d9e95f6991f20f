/*
 * Pairs a string id with a display name, for buildings and similar pick lists.
 */
package com.welsatec.app.pojos.vo.mode;

import lombok.Data;

/**
 * id 与名称（楼栋、学院等）
 */
@Data
public class ListLouVo {

    private String id;

    private String name;

}
