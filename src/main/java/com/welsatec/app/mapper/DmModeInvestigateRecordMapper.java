package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeInvestigateRecord;
import com.welsatec.app.pojos.vo.IdNameVo;
import com.welsatec.app.pojos.vo.home.InspectStatisticsVo;
import com.welsatec.app.pojos.vo.investigate.CheckBuildingVo;
import com.welsatec.app.pojos.vo.investigate.CheckFloorVo;
import com.welsatec.app.pojos.vo.investigate.CheckRoomVo;
import com.welsatec.app.pojos.vo.investigate.CollegeProblemRankingVo;
import com.welsatec.app.pojos.vo.investigate.InvestigateUserListVo;
import com.welsatec.app.pojos.vo.room.FamiliarProblemVo;
import com.welsatec.app.pojos.vo.room.InvestigateRecordVo;
import com.welsatec.app.pojos.vo.room.RoomStatisticsVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 检查记录 Mapper 接口
 */
public interface DmModeInvestigateRecordMapper extends BaseMapper<DmModeInvestigateRecord> {
    /**
     * Takes no parameters, so the result cannot be narrowed by user, campus or period. Every
     * caller gets the same list of id and name pairs.
     */
    List<IdNameVo> inspectorOfSleep();

    /**
     * 生活老师中寝管会/宿管负责的常见问题
     * @param query 分页参数
     * @param ew 搜索参数
     * @return r
     */
    Page<FamiliarProblemVo> familiarProblem(Page<FamiliarProblemVo> query, @Param("ew") QueryWrapper<DmModeInvestigateRecord> ew);

    /**
     * 住宿管理下的问题统计
     * @param page 分页
     * @param ew 搜索
     * @return 返回
     */
    Page<InvestigateRecordVo> investigateRecord(Page<InvestigateRecordVo> page, @Param("ew") QueryWrapper<DmModeInvestigateRecord> ew);

    /**
     * 问题统计
     * @param ew 搜索参数
     * @return r
     */
    RoomStatisticsVo roomStatistics(@Param("ew") QueryWrapper<DmModeInvestigateRecord> ew);

    /**
     * 巡查统计 所属寝室的巡查记录
     * @param id 周期id
     * @return r
     */
    InspectStatisticsVo inspectStatistics(@Param("id") String id);

    /**
     *  巡查统计 所属寝室的处理记录
     * @param id 周期id
     * @return r
     */
    InspectStatisticsVo handleStatistics(@Param("id") String id);

    /**
     * 宿管 寝管会和生活老师互评的审查成员列表
     * @param userId 用户id
     * @return 返回
     */
    List<InvestigateUserListVo> bedtimeDuty(@Param("userId") String userId);

    /**
     * 校区楼号列表
     * @param userId 用户id
     * @param id 校区id
     * @return r
     */
    List<CheckBuildingVo> checkBuilding(@Param("userId") String userId, @Param("id") String id);

    /**
     * 楼号的楼层列表信息
     * @param userId 用户id
     * @param id 楼id
     * @param periodId 周期检查id
     * @return r
     */
    List<CheckFloorVo> checkFloor(@Param("userId") String userId, @Param("id") String id, @Param("periodId") String periodId);

    /**
     * 楼层的房间信息列表
     * @param userId 用户id
     * @param id 楼层id
     * @param periodId 周期检查id
     * @return r
     */
    List<CheckRoomVo> checkRoom(@Param("userId") String userId, @Param("id") String id, @Param("periodId") String periodId);

    /**
     * 学院问题排行榜
     * @param id 用户
     * @return r
     */
    List<CollegeProblemRankingVo> collegeProblemRanking(@Param("id") String id);

    /**
     * 查看待审查的各个寝管会处理问题数量
     * @param id 处理人id
     * @return r
     */
    InspectStatisticsVo complete(@Param("id") String id);

    /**
     * 查看待审查的各个寝管会待审查问题数量
     * @param id 处理人id
     * @return r
     */
    InspectStatisticsVo handle(@Param("id") String id);

    /**
     * 查看审查中的各个寝管会待审查问题数量
     * @param id 处理人id
     * @return r
     */
    InspectStatisticsVo report(@Param("id") String id);

    /**
     * 处理页面问题分页数据
     * @param inspectRecordPage 分页数据
     * @param ew 搜索条件
     */
    Page<DmModeInvestigateRecord> pageInspect(Page<DmModeInvestigateRecord> inspectRecordPage, @Param("ew") QueryWrapper<DmModeInvestigateRecord> ew);
}
