package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriodUser;
import com.welsatec.app.pojos.vo.investigate.InspectMonthPillarVo;
import com.welsatec.app.pojos.vo.investigate.LargeRecordPageVo;
import com.welsatec.app.pojos.vo.investigate.LouQuestRecordPageVo;
import com.welsatec.app.pojos.vo.investigate.RoomStatusVo;
import com.welsatec.app.pojos.vo.room.RoomInfoVo;
import com.welsatec.app.pojos.vo.user.LifeTeacherInspectStatisticsVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 生成每个周期的人检查项
 */
public interface DmModeInvestigatePeriodUserMapper extends BaseMapper<DmModeInvestigatePeriodUser> {

    /**
     * 生活老师审查统计
     * @param page 分页
     * @param id 周期id
     * @return r
     */
    Page<LifeTeacherInspectStatisticsVo> lifeTeacherInspectStatistics(Page<LifeTeacherInspectStatisticsVo> page, @Param("id") String id);

    /**
     * 生活老师审查月度统计折线图
     * @param id 周期id
     * @return r
     */
    List<InspectMonthPillarVo> inspectMonthPillar(@Param("id") String id);

    /**
     * 生活老师审查月度统计折线图(通过)
     * @param id 周期id
     * @return r
     */
    List<InspectMonthPillarVo> completeMonthPillar(@Param("id") String id);

    /**
     * 各个寝管会审查记录页
     * @param page 分页
     * @param ew 搜索
     * @return r
     */
    Page<LargeRecordPageVo> largeRecordPage(Page<LargeRecordPageVo> page, @Param("ew") QueryWrapper<DmModeInvestigatePeriodUser> ew);

    /**
     * 楼栋下的宿舍审查记录和周期下的所有检查项
     * @param ew 搜索条件
     * @param page 分页条件
     * @return r
     */
    Page<LouQuestRecordPageVo> louQuestRoomPage(Page<LouQuestRecordPageVo> page, @Param("ew") QueryWrapper<DmModeDormLouFloorRoom> ew);

    /**
     * 检查项的奖惩情况（每个人）
     * @param ew 搜索参数
     * @return r
     */
    List<LouQuestRecordPageVo> louQuestRecordPage(@Param("ew") QueryWrapper<DmModeInvestigatePeriodUser> ew);

    /**
     * 房间的状态
     * @param ew 搜索参数
     * @return r
     */
    List<RoomStatusVo> roomStatus(@Param("ew") QueryWrapper<DmModeDormLouFloorRoom> ew);

    /**
     * 审查记录
     * @param ew 搜索参数
     * @return r
     */
    List<RoomStatusVo> recordStatus(@Param("ew") QueryWrapper<DmModeInvestigatePeriodUser> ew);

    /**
     * 成员检查记录
     * @param ew 搜索参数
     * @return r
     */
    List<RoomInfoVo.recordVo> roomInfo(@Param("ew") QueryWrapper<DmModeInvestigatePeriodUser> ew, @Param("id") String id, @Param("questId") String questId);

    /**
     * 检查人员和处理人员id合并后去重取到所有的用户id,然后去判断这个用户的id是否属于该校区下用户的id
     * @param roomId 房间id
     * @return r
     */
    List<String> userList(@Param("roomId") String roomId);
}
