/*
 * MyBatis-Plus mapper for manager-role links. It adds a paged role listing, two map queries by id
 * and a single-string lookup by CAS user.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.pojos.vo.ops.ManagerRoleListVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 宿管人员关联角色表 Mapper 接口
 * </p>
 *
 */
public interface AuthManagerRoleMapper extends BaseMapper<AuthManagerRole> {

    /**
     * Returns a List rather than the Page, so the paging total ends up only in pageVo.
     */
    List<ManagerRoleListVo> managerRole(Page<Object> pageVo, @Param(Constants.WRAPPER) QueryWrapper<AuthManagerRole> wrapper1);

    List<Map<String, Object>> list(@Param("id") Integer id);

    /**
     * Yields one String; if more than one row matches, MyBatis throws TooManyResultsException.
     */
    String viewPermission(@Param("casUser") String casUser);

    /**
     * Each map holds one row, keyed by column label.
     */
    List<Map<String, Object>> louIds(@Param("id") Integer id);
}
