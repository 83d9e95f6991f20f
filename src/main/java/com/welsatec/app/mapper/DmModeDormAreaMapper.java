/*
 * MyBatis-Plus mapper for dorm areas. It narrows areas, buildings and rooms by an id, an area id
 * or a building id, returning either full rows or id and name pairs.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.vo.IdNameVo;
import com.welsatec.app.pojos.vo.lou.AppAreaLouVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 宿舍区域表 Mapper 接口
 * </p>
 *
 */
public interface DmModeDormAreaMapper extends BaseMapper<DmModeDormArea> {

    /**
     * 根据登录用户获取区域
     */
    List<DmModeDormArea> getList(@Param("id") String id);

    /**
     * 获取区域和楼栋
     */
    List<AppAreaLouVo> louArea(@Param("id") String Id);

    /**
     * 获取楼栋列表
     */
    List<IdNameVo> louList(@Param("id") String Id, @Param("areaId") String areaId);

    /**
     * 获取区域下的楼栋
     */
    List<IdNameVo> louListByArea(@Param("areaId") String areaId);

    /**
     * 获取楼栋下的寝室
     */
    List<IdNameVo> roomListByLou(@Param("louId") String louId);

    List<DmModeDormArea> getInstructorList(String casUser);
}
