/*
 * MyBatis-Plus mapper for building floors. Most queries take a caller-built wrapper, which the
 * mapped SQL splices in under MyBatis-Plus's wrapper name. It serves a paged floor list, building,
 * floor and bed views for a home page, and two lookups by building or floor. The wrapper entity
 * types differ from the floor entity, so each wrapper's column names must fit the statement it is
 * passed to.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.vo.bed.FloorVo;
import com.welsatec.app.pojos.vo.campus.GetIdLouVo;
import com.welsatec.app.pojos.vo.home.GetBedHomeVo;
import com.welsatec.app.pojos.vo.home.GetFloorHomeVo;
import com.welsatec.app.pojos.vo.home.GetLouHomeVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 宿舍楼层表 Mapper 接口
 * </p>
 *
 */
public interface DmModeDormLouFloorMapper extends BaseMapper<DmModeDormLouFloor> {

    /**
     * When pagination is active, returns the page object passed in, with its records and total
     * set.
     */
    Page<FloorVo> pageList(Page<FloorVo> pageVo, @Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloor> wrapper);
    /**
     * 查询楼
     */
    List<GetIdLouVo> getIdlou(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> wrapper);

    /**
     * 首页查询楼
     */
    List<GetLouHomeVo> getIdLou(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLou> wrapper, @Param("collegeId")String collegeId);

    /**
     * 首页查询楼层
     */
    List<GetFloorHomeVo> getFloorHome(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> wrapper,@Param("collegeId")String collegeId);

    /**
     * 获取床位数据
     */
    List<GetBedHomeVo> getBedHome(@Param(Constants.WRAPPER) QueryWrapper<DmModeDorm> wrapper);

    /**
     * Returns one plain string per row.
     */
    List<String> getSexType(@Param("louId")String louId);

    /**
     * The statement sees floorId under the name id.
     */
    List<DmModeStudent> sexFloor(@Param("id")Integer floorId);
}
