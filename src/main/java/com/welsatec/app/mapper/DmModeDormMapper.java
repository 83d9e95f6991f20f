/*
 * MyBatis-Plus mapper for bed rows. It covers a paged bed list, counts by sex, area, state and
 * room, student and bed lookups from caller-built wrappers, and a VDorm lookup from an export or
 * import record. Methods returning one object expect at most one row.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.ImportAdjustmentVo;
import com.welsatec.app.pojos.vo.bed.BedCountVo;
import com.welsatec.app.pojos.vo.bed.BedStateCountVo;
import com.welsatec.app.pojos.vo.bed.BedVo;
import com.welsatec.app.pojos.vo.bed.SexCountVo;
import com.welsatec.app.pojos.vo.campus.getRoomVo;
import com.welsatec.app.pojos.vo.mode.AssignExportVo;
import com.welsatec.app.pojos.vo.user.RoomCountVo;
import com.welsatec.app.pojos.vo.user.StudentDormVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 宿舍床位表 Mapper 接口
 * </p>
 *
 */
public interface DmModeDormMapper extends BaseMapper<DmModeDorm> {

    /**
     * Returns a List; the paging total lands in pageVo.
     */
    List<BedVo> pageList(Page<BedVo> pageVo, @Param(Constants.WRAPPER) QueryWrapper<DmModeDorm> wrapper);

    List<SexCountVo> sexCount(@Param(Constants.WRAPPER) QueryWrapper<DmModeDorm> wrapper);

    List<getRoomVo> getRoom(@Param(Constants.WRAPPER) QueryWrapper<DmModeDorm> wrapper);

    /**
     * Uses a student-typed wrapper, so its columns must suit this statement rather than the bed
     * entity.
     */
    StudentDormVo getBed(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> wrapper);

    StudentDormVo getStudent(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> wrapper);

    /**
     * Overloaded with the next method. MyBatis keys statements by method name, so both share one
     * statement and see their argument as vo.
     */
    VDorm getDormByExportVo(@Param("vo") AssignExportVo vo);

    VDorm getDormByExportVo(@Param("vo") ImportAdjustmentVo vo);

    /**
     * Returns one object; several rows make MyBatis throw TooManyResultsException.
     */
    BedCountVo bedCount(@Param("id") String id);

    List<Map<String, Object>> areaCount(@Param("type")String type);

    BedStateCountVo bedStateCount(@Param("type") String type);

    /**
     * This RoomCountVo comes from the user package.
     */
    RoomCountVo roomCount(@Param("type") String type);
}
