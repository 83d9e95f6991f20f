/*
 * Declares queries over dorm change records on top of the inherited CRUD for DmStudentDormChange.
 * Its mapped statements cover paged check-in and verification lists, monthly change counts, year
 * lists, device dispatch data and room lookups. Filtered queries take a caller-built QueryWrapper
 * under Constants.WRAPPER, and paged ones also take the Page.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.vo.MonthChangeVo;
import com.welsatec.app.pojos.vo.app.ChangeStatisticsVo;
import com.welsatec.app.pojos.vo.check.CheckInVo;
import com.welsatec.app.pojos.vo.device.GtDispatchTimeDataVo;
import com.welsatec.app.pojos.vo.room.CardDownloadVo;
import com.welsatec.app.pojos.vo.room.CheckListVo;
import com.welsatec.app.pojos.vo.room.CheckVerifyInfoVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DmStudentDormChangeMapper extends BaseMapper<DmStudentDormChange> {
    Page<CheckInVo> pageList(Page<CheckInVo> ipage, @Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> qw);

    List<MonthChangeVo> changeMonth(@Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> qw);

    /**
     * Combines the month string bound as "month" with the wrapper's conditions to give one count,
     * which may be null when the SQL yields no row.
     */
    Integer changeMonth2(@Param("month") String month,@Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> qw);

    List<String> getYear();

    List<GtDispatchTimeDataVo> gtDispatchTimeData(@Param("dispatchTime") String dispatchTime);

    Page<CheckListVo> checkVerifyList(Page<CheckListVo> ipage, @Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> qw);

    CheckVerifyInfoVo checkVerifyInfo(@Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> qw);

    List<CardDownloadVo> getUser(@Param("bedId") Integer bedId);

    ChangeStatisticsVo changeStatistics(@Param(Constants.WRAPPER) QueryWrapper<DmStudentDormChange> qw);

    VDorm getRoomInfo(@Param("id") Integer roomId);
}
