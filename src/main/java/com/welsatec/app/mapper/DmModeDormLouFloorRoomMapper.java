/*
 * MyBatis-Plus mapper for rooms, mostly read queries. It covers a paged list, floor-room and
 * export listings, bed, check-in and per-room counts, and one update of a room's type and sex.
 * Methods that take a wrapper splice the caller's conditions into their statement, while the
 * others take plain ids. Methods returning one object expect at most one row; more makes MyBatis
 * throw TooManyResultsException.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.vo.ExportRoomVo;
import com.welsatec.app.pojos.vo.bed.RoomCountVo;
import com.welsatec.app.pojos.vo.bed.RoomVo;
import com.welsatec.app.pojos.vo.campus.floorRoomVo;
import com.welsatec.app.pojos.vo.room.BedCountVo;
import com.welsatec.app.pojos.vo.room.ByCountVo;
import com.welsatec.app.pojos.vo.room.RoomBedCountVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 宿舍楼层房间表 Mapper 接口
 * </p>
 *
 */
public interface DmModeDormLouFloorRoomMapper extends BaseMapper<DmModeDormLouFloorRoom> {

    /**
     * Despite its name, roomMapper is a query wrapper, exposed to SQL under the wrapper name.
     */
    Page<RoomVo> pageList(Page<RoomVo> pageVo, @Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> roomMapper);

    List<floorRoomVo> floorRoom(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> wrapper);

    List<ExportRoomVo> exportRoom(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> wrapper);

    List<RoomCountVo> roomCount(@Param("id") String id);

    List<String> getCountName(@Param("id") String id);
    /**
     * Integer rather than int: if no row comes back the result is null, and unboxing it would
     * throw NullPointerException.
     */
    Integer getCountNameWithZeroDorm(@Param("id") String id);

    /**
     * The statement sees roomId as id, and the void return means the affected row count is not
     * reported.
     */
    void updateType(@Param("id") Integer roomId, @Param("userType") String userType, @Param("sex") Integer sex);

    RoomBedCountVo roomBedCount(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> wrapper);

    List<BedCountVo> bedCount(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> wrapper);

    /**
     * Fully qualified because this file imports the bed package's RoomCountVo.
     */
    com.welsatec.app.pojos.vo.room.RoomCountVo roomRzCount(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> roomMapper);

    /**
     * The statement sees createTime under the name sex.
     */
    ByCountVo byStatistics(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> wrapper, @Param("sex") String createTime);

    /**
     * academicYear is likewise bound under the name sex.
     */
    ByCountVo byStatisticsByAcademicYear(@Param(Constants.WRAPPER) QueryWrapper<DmModeDormLouFloorRoom> wrapper,@Param("sex") String academicYear);

    /**
     * Takes no arguments; each map holds one row's columns.
     */
    List<Map<String,Object>> roomSex();

    /**
     * A missing row gives null rather than zero.
     */
    Integer CountRoom();
}
