/*
 * MyBatis-Plus BaseMapper giving CRUD on base_system_config rows, registered by Application's
 * @MapperScan.
 */
package com.kepai.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.kepai.base.pojos.dao.BaseSystemConfig;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface BaseSystemConfigMapper extends BaseMapper<BaseSystemConfig> {
}
