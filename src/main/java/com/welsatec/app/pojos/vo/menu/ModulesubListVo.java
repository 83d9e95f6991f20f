/*
 * Carries a second-level module's inherited AuthModulesub fields together with the menu action
 * records attached to it as its children.
 */
package com.welsatec.app.pojos.vo.menu;

import com.welsatec.app.pojos.dao.AuthMenuAction;
import com.kepai.base.pojos.dao.AuthModulesub;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * 二级模块，带它的功能按钮
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ModulesubListVo extends AuthModulesub {

    private List<AuthMenuAction> children;

}
