/*
 * Pairs a role with a manager by numeric ids for one assignment request.
 */
package com.welsatec.app.pojos.dto.ops;

import lombok.Data;

/**
 * 人员权限编辑；id为空时新增，同一人员不能重复分配同一角色
 */
@Data
public class ManagerRoleEditDTO {

    /**
     * Boxed Integer, so an absent id arrives as null.
     */
    private Integer id;

    /**
     * 角色id
     */
    private Integer roleId;

    /**
     * 管理员id
     */
    private Integer managerId;

}
