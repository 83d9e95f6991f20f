/*
 * Lists a person responsible for inspections, with phone and role name.
 */
package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

/**
 * 查寝负责人（审查成员）
 */
@Data
public class InvestigateUserListVo {

    /**
     * 用户id
     */
    private String id;

    private String userName;

    private String phone;

    /**
     * 角色名称
     */
    private String roleName;

}
