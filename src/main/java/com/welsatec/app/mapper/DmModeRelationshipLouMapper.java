/*
 * MyBatis-Plus mapper for student-building links, adding a wrapper-driven building list and a name
 * and id lookup for one building id.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.welsatec.app.pojos.dao.DmModeRelationshipLou;
import com.welsatec.app.pojos.vo.mode.ListLouVo;
import com.welsatec.app.pojos.vo.user.NameIdVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 学生关联楼/区域 自己关联 Mapper 接口
 * </p>
 *
 */
public interface DmModeRelationshipLouMapper extends BaseMapper<DmModeRelationshipLou> {

    /**
     * The wrapper's conditions are spliced into the statement under the wrapper name.
     */
    List<ListLouVo> listLou(@Param(Constants.WRAPPER) QueryWrapper<DmModeRelationshipLou> wrapper2);

    /**
     * A List result allows several matches for one louId.
     */
    List<NameIdVo> getLou(@Param("louId") String louId);
}
