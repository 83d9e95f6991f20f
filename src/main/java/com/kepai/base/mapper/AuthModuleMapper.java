/*
 * MyBatis-Plus BaseMapper giving CRUD on auth_module rows, registered by Application's
 * @MapperScan.
 */
package com.kepai.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.kepai.base.pojos.dao.AuthModule;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AuthModuleMapper extends BaseMapper<AuthModule> {
}
