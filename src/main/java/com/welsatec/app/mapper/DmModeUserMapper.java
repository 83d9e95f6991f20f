/*
 * MyBatis-Plus mapper for DmModeUser. It adds a no-argument statement and a ModeUserInfo lookup by
 * the value bound as no.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeUser;
import com.welsatec.app.pojos.vo.ModeUserInfo;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 人员表 Mapper 接口
 * </p>
 *
 */
public interface DmModeUserMapper extends BaseMapper<DmModeUser> {


    void sql();

    ModeUserInfo getUserInfoByNo(@Param("no") String no);

}
