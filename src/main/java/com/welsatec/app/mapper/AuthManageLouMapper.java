/*
 * MyBatis-Plus mapper for AuthManageLou rows, adding one list query.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.AuthManageLou;
import com.welsatec.app.pojos.vo.auth.AuthManageLouVo;

import java.util.List;

/**
 * <p>
 * 宿管的寝室权限 Mapper 接口
 * </p>
 *
 */
public interface AuthManageLouMapper extends BaseMapper<AuthManageLou> {
    /**
     * Takes no arguments, so callers cannot narrow the result.
     */
    List<AuthManageLouVo> listLouManager();

}
