package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.vo.mode.PageHousemasterVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 寝管会成员 Mapper 接口
 */
public interface DmModeHousemasterMapper extends BaseMapper<DmModeHousemaster> {

    /**
     * 分页寝管会成员
     * @param page 分页条件
     * @param ew 筛选条件
     * @return r
     */
    Page<PageHousemasterVo> pageHousemaster(Page<PageHousemasterVo> page, @Param("ew") QueryWrapper<DmModeHousemaster> ew);

    /**
     * 宿管的房间可用范围数据
     * @param roomId 房间id
     * @return r
     */
    List<DmModeHousemaster> getSgByRoomId(@Param("roomId") Integer roomId);

    /**
     * 获取手机号对应用户的所有主管房间
     * @param phone 手机号
     * @return r
     */
    List<Integer> getHousemasterRoomIds(@Param("phone") String phone);
}
