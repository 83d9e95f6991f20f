/*
 * MyBatis-Plus mapper for AuthMenuAction rows, adding one query by role-group id.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.AuthMenuAction;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * Mapper 接口
 * </p>
 *
 */
public interface AuthMenuActionMapper extends BaseMapper<AuthMenuAction> {

    /**
     * Each map is one row, keyed by column label.
     */
    List<Map<String,Object>> getModuleOneByRoleGroup(@Param("id")Integer id);

}
