/*
 * Carries an operations-staff edit request as a Lombok bean; of its fields, only roleIds is
 * checked by bean validation, and @NotNull accepts an empty list.
 */
package com.welsatec.app.pojos.dto.ops;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 运维人员编辑；id为空时新增，新增时需要密码
 */
@Data
public class ManageEditDTO {

    /**
     * Unannotated, so an empty id passes validation, and no annotation ties password to the create
     * case.
     */
    private String id;

    /**
     * 账号
     */
    private String account;

    /**
     * 密码，编辑时为空则不修改
     */
    private String password;

    /**
     * 姓名
     */
    private String nickName;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 角色id
     */
    @NotNull(message = "请选择角色")
    private List<Integer> roleIds;

}
