package com.welsatec.app.pojos.dto.menu;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * <pre>
 * 给角色增加权限接口参数
 * </pre>
 */
@Data
public class RoleActionDTO {

    /**
     * 角色Id
     */
    @NotNull(message = "需要角色id")
    private Integer roleId;
    /**
     * 权限id集合
     */
    private List<Integer> actionId;
    /**
     * 角色模块id
     */
    private List<String> roleModule;
}
