/*
 * MyBatis-Plus BaseMapper giving CRUD on auth_modulesub rows, registered by Application's
 * @MapperScan.
 */
package com.kepai.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.kepai.base.pojos.dao.AuthModulesub;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AuthModulesubMapper extends BaseMapper<AuthModulesub> {
}
