package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.vo.IdNameVo;
import com.welsatec.app.pojos.vo.lou.AppAreaLouVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 校区下的片区表 Mapper 接口
 */
public interface DmModeDormAreaMapper extends BaseMapper<DmModeDormArea> {
    /**
     * 系统设置中片区列表
     */
    List<DmModeDormArea> getList(@Param("id") String id);

    /**
     * 以片区分组，查询楼栋
     */
    List<AppAreaLouVo> louArea(@Param("id") String id);

    /**
     * 片区列表
     */
    List<IdNameVo> louList(@Param("id") String id, @Param("areaId") String areaId);

    /***
     * 系统标准片区楼栋列表获取
     */
    List<IdNameVo> louListByArea(@Param("areaId") String areaId);

    /**
     * 系统标准-楼栋房间列表获取
     */
    List<IdNameVo> roomListByLou(@Param("louId") String louId);
}
