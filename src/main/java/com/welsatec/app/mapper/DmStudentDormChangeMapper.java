/*
 * MyBatis-Plus mapper for DmStudentDormChange. It declares paged application lists, monthly and
 * yearly change statistics, a verification list and detail, card-download user lookups and VDorm
 * room lookups. Methods that take a wrapper let the caller build the conditions, while the
 * statement fixes columns and joins.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.vo.MonthChangeVo;
import com.welsatec.app.pojos.vo.app.ChangeStatisticsVo;
import com.welsatec.app.pojos.vo.check.CheckInVo;
import com.welsatec.app.pojos.vo.room.CardDownloadVo;
import com.welsatec.app.pojos.vo.room.CheckListVo;
import com.welsatec.app.pojos.vo.room.CheckVerifyInfoVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 学生入离申请表 Mapper 接口
 * </p>
 *
 */
public interface DmStudentDormChangeMapper extends BaseMapper<DmStudentDormChange> {

    Page<CheckInVo> pageList(Page<CheckInVo> page,@Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> queryWrapper);

    /**
     * changeMonth returns MonthChangeVo rows. changeMonth2 instead returns one Integer and takes
     * the month as a separate parameter beside the wrapper.
     */
    List<MonthChangeVo> changeMonth(@Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> queryWrapper);

    Integer changeMonth2(@Param("month") String month,@Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> queryWrapper);

    List<String> getYear();


    Page<CheckListVo> checkVerifyList(Page<CheckListVo> page, @Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> queryWrapper);

    CheckVerifyInfoVo checkVerifyInfo(@Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> queryWrapper);


    /**
     * getUser looks up by a single bed id, while getUserByBedIds takes its bed conditions from a
     * wrapper typed on DmModeDorm.
     */
    List<CardDownloadVo> getUser(@Param("bedId") Integer bedId);

    List<CardDownloadVo> getUserByBedIds(@Param(Constants.WRAPPER) QueryWrapper<DmModeDorm> queryWrapper);

    ChangeStatisticsVo changeStatistics(@Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> queryWrapper);

    /**
     * Returns a single VDorm, so the statement must yield at most one row, since MyBatis rejects
     * more for a single-object return.
     */
    VDorm getRoomInfo(@Param("id") Integer id);

    List<VDorm> getRecendVDormList(@Param("userId") Integer userId);
}
