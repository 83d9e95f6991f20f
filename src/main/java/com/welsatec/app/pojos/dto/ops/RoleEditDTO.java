/*
 * Holds a role's name and remark for a save request.
 */
package com.welsatec.app.pojos.dto.ops;

import lombok.Data;

/**
 * 角色编辑；id为空时新增
 */
@Data
public class RoleEditDTO {

    /**
     * Boxed Integer, so an absent id is null, not zero.
     */
    private Integer id;

    /**
     * 角色名称
     */
    private String name;

    /**
     * 备注
     */
    private String remark;

}
