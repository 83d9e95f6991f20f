/*
 * Wraps a first-level module with its second-level modules so the menu can be sent as a two-level
 * tree.
 */
package com.welsatec.app.pojos.vo.menu;

import com.kepai.base.pojos.dao.AuthModule;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * 一级模块，带它的二级模块
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MenuListVo extends AuthModule {

    /**
     * Starts as null, since no initializer gives it an empty list.
     */
    private List<ModulesubListVo> children;

}
