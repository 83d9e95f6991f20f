/*
 * Holds one manager-to-role link row, joining the link's id and foreign keys with the manager's
 * account details and the role name.
 */
package com.welsatec.app.pojos.vo.ops;

import lombok.Data;

import java.util.Date;

/**
 * 权限分配列表（人员与角色的关联）
 */
@Data
public class ManagerRoleListVo {

    /**
     * 关联记录id
     */
    private Integer id;

    private Integer managerId;

    private Integer roleId;

    private String account;

    private String nickName;

    private String phone;

    private String roleName;

    private Date createTime;

}
