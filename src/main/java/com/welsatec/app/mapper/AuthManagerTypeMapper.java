package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.AuthManagerType;

/**
 * <p>
 * 宿管角色分类表 Mapper 接口
 * </p>
 *
 */
public interface AuthManagerTypeMapper extends BaseMapper<AuthManagerType> {

}
