/*
 * MyBatis-Plus mapper for AuthManageCollege rows, adding a query of column maps by role id.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.AuthManageCollege;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 宿管关联院系表 Mapper 接口
 * </p>
 *
 */
public interface AuthManageCollegeMapper extends BaseMapper<AuthManageCollege> {

    /**
     * With one unannotated simple argument, MyBatis binds roleId to any placeholder name.
     */
    List<Map<String, Object>> collegeIds(Integer roleId);
}
