/*
 * Reports inspection records for one investigation period, joining period-user assignments (dmipu)
 * with inspection records (dmir) and dorm rooms through custom mapper queries. Optional DTO fields
 * add a condition only when non-empty. louQuestRecordPage and roomStatus work in two passes: first
 * they aggregate assignments per room, then they query rooms limited by those room ids and copy
 * the aggregate fields back by matching id. roomInfo combines a room's records, its users, and the
 * room row's image and remark.
 */
package com.welsatec.app.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeInvestigatePeriodUserMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriodUser;
import com.welsatec.app.pojos.dto.investigate.LargeRecordPageDTO;
import com.welsatec.app.pojos.dto.investigate.LouQuestRecordPageDTO;
import com.welsatec.app.pojos.dto.investigate.RoomInfoDTO;
import com.welsatec.app.pojos.dto.investigate.RoomStatusDTO;
import com.welsatec.app.pojos.vo.investigate.LargeRecordPageVo;
import com.welsatec.app.pojos.vo.investigate.LouQuestRecordPageVo;
import com.welsatec.app.pojos.vo.investigate.RoomStatusListVo;
import com.welsatec.app.pojos.vo.investigate.RoomStatusVo;
import com.welsatec.app.pojos.vo.mode.ListLouVo;
import com.welsatec.app.pojos.vo.room.RoomInfoVo;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 调研-巡检人关联 服务层实现
 */
@Service
public class DmModeInvestigatePeriodUserService extends ServiceImpl<DmModeInvestigatePeriodUserMapper, DmModeInvestigatePeriodUser> {

    @Resource
    DmModeStudentMapper dmModeStudentMapper;
    @Resource
    DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;
    @Autowired
    private DmModeDormLouService dmModeDormLouService;

    /**
     * 分页查询调研记录列表
     */
    public Page<LargeRecordPageVo> largeRecordPage(LargeRecordPageDTO dto) {
        // Returns one paged row per inspection record (grouped by dmir.id), always limited to the
        // DTO's period and to rows not deleted in either table.
        QueryWrapper<DmModeInvestigatePeriodUser> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq(StrUtil.isNotEmpty(dto.getIsInspect()), "dmipu.is_inspect", dto.getIsInspect());
        queryWrapper.eq(StrUtil.isNotEmpty(dto.getQuestId()), "dmir.quest_id", dto.getQuestId());
        queryWrapper.eq(StrUtil.isNotEmpty(dto.getSeverity()), "dmir.severity", dto.getSeverity());
        queryWrapper.eq(StrUtil.isNotEmpty(dto.getUserId()), "dmir.user_id", dto.getUserId());

        // An isReport of "1" selects reported records. Any other non-empty value selects records
        // whose is_report is 0 or null and whose remarks are not null.
        queryWrapper.and(StrUtil.isNotEmpty(dto.getIsReport()), wq -> {
            if (StrUtil.equals(dto.getIsReport(), "1")) {
                wq.eq("dmir.is_report", 1);
            } else {
                wq.and(wqLast -> {
                    wqLast.eq("dmir.is_report", 0).or().isNull("dmir.is_report");
                }).isNotNull("dmir.remarks");
            }
        });
        queryWrapper.eq(StrUtil.isNotEmpty(dto.getStatus()), "dmir.status", dto.getStatus());
        queryWrapper.eq(StrUtil.isNotEmpty(dto.getLouId()), "dmir.lou_id", dto.getLouId());
        // This is a LIKE on department_id, so collegeId "1" also matches "12".
        queryWrapper.like(StrUtil.isNotEmpty(dto.getCollegeId()), "dmir.department_id", dto.getCollegeId());
        // Applied only when both bounds are given. It compares the formatted date text
        // inclusively, so the bounds must use the same yyyy-MM-dd HH:mm:ss shape.
        queryWrapper.between(StrUtil.isNotEmpty(dto.getStartTime()) && StrUtil.isNotEmpty(dto.getEndTime()), "date_format(dmir.date,'%Y-%m-%d %H:%i:%s')", dto.getStartTime(), dto.getEndTime());

        queryWrapper.eq("dmipu.is_deleted", 0);
        queryWrapper.eq("dmir.is_deleted", 0);
        queryWrapper.eq("dmipu.period_id", dto.getId());
        queryWrapper.groupBy("dmir.id");

        dto.likeColumns(queryWrapper, "address");
        return baseMapper.largeRecordPage(dto.pageObj(), queryWrapper);
    }

    /**
     * 分页查询楼宿检查宿舍列表
     */
    public Page<LouQuestRecordPageVo> louQuestRecordPage(LouQuestRecordPageDTO dto) {
        // The first query is not paged. It aggregates assignments per room for the period and
        // quest, and excludes rows whose ar.name equals the fixed role name.
        QueryWrapper<DmModeInvestigatePeriodUser> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq(StrUtil.isNotEmpty(dto.getUserId()), "dmir.user_id", dto.getUserId());
        queryWrapper.like(StrUtil.isNotEmpty(dto.getCollegeId()), "dmir.department_id", dto.getCollegeId());

        queryWrapper.eq( "dmipu.is_deleted", 0);
        queryWrapper.ne("ar.name", "超管");
        queryWrapper.eq("dmipu.period_id", dto.getId());
        queryWrapper.eq("dmipu.quest_id", dto.getQuestId());

        queryWrapper.groupBy("dmipu.room_id");

        // Filters on the aggregated isInspect value by substring; the user value is bound as
        // parameter {0}.
        queryWrapper.having(StrUtil.isNotEmpty(dto.getIsInspect()), "isInspect like {0}", "%" + dto.getIsInspect() + "%");

        List<LouQuestRecordPageVo> list = baseMapper.louQuestRecordPage(queryWrapper);

        // b is true when any filter that narrows the first query is set.
        boolean b = StrUtil.isNotEmpty(dto.getUserId()) || StrUtil.isNotEmpty(dto.getIsInspect()) || StrUtil.isNotEmpty(dto.getCollegeId());

        List<String> roomIds = CollUtil.map(list, LouQuestRecordPageVo::getId, true);

        // If those filters match no room, an empty page is returned instead of listing every room.
        if (b && CollUtil.isEmpty(roomIds)) {
            return new Page<>();
        }

        QueryWrapper<DmModeDormLouFloorRoom> queryWrapperRoom = new QueryWrapper<>();

        // Room ids restrict the paged query only when b is true; otherwise every non-deleted room
        // in the given building or area is paged.
        queryWrapperRoom.in(b, "room.id", roomIds);
        queryWrapperRoom.eq(StrUtil.isNotEmpty(dto.getLouId()), "floor.lou_id", dto.getLouId());
        queryWrapperRoom.eq(StrUtil.isNotEmpty(dto.getAreaId()), "lou.area_id", dto.getAreaId());

        queryWrapperRoom.eq("room.is_deleted", 0);
        queryWrapperRoom.eq("floor.is_deleted", 0);
        queryWrapperRoom.eq("lou.is_deleted", 0);

        queryWrapperRoom.groupBy("room.id");
        queryWrapperRoom.orderByAsc("lou.lou_dong","floor.floor","room.room_no");

        dto.likeColumns(queryWrapperRoom, "concat(lou.lou_dong, floor.floor, '层', room.room_no)");

        // The page comes from this second query, so its size and order follow rooms, not
        // assignments.
        Page<LouQuestRecordPageVo> page = baseMapper.louQuestRoomPage(dto.pageObj(), queryWrapperRoom);

        List<LouQuestRecordPageVo> records = page.getRecords();
        Map<Object, LouQuestRecordPageVo> voMap = CollUtil.fieldValueMap(list, "id");
        // Each page row triggers one roomCollege query. Rooms missing from the first query keep
        // the inspect fields the room mapper gave them.
        records.forEach(e -> {
            ListLouVo listLouVo = dmModeStudentMapper.roomCollege(e.getId());
            if (listLouVo != null) {
                e.setCollegeName(listLouVo.getName());
            }
            LouQuestRecordPageVo pageVo = voMap.get(e.getId());
            if (pageVo != null) {
                e.setIsInspect(pageVo.getIsInspect());
                e.setInspectCount(pageVo.getInspectCount());
                e.setFeedbackCount(pageVo.getFeedbackCount());
                e.setUserName(pageVo.getUserName());
            }
        });
        page.setRecords(records);

        return page;
    }

    /**
     * 获取整幢状态
     */
    public RoomStatusListVo roomStatus(RoomStatusDTO dto) {
        // status is true only for a non-null, non-zero status; 0 means uninspected rooms.
        boolean status = dto.getStatus() != null && dto.getStatus() != 0;
        QueryWrapper<DmModeInvestigatePeriodUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("dmipu.is_deleted", 0);
        queryWrapper.eq("dmipu.period_id", dto.getId());
        queryWrapper.eq("dmipu.quest_id", dto.getQuestId());
        queryWrapper.eq("dmir.quest_id", dto.getQuestId());
        queryWrapper.eq("dmir.is_deleted", 0);
        queryWrapper.groupBy("dmipu.room_id");

        // The status number is appended to the HAVING text as is.
        queryWrapper.having(status, "is_inspect=" + dto.getStatus());

        List<RoomStatusVo> flatMap = baseMapper.recordStatus(queryWrapper);

        List<String> roomIds = CollUtil.map(flatMap, RoomStatusVo::getId, true);

        // Any given status, including 0, returns null when the first pass found no rooms, so
        // callers must handle null.
        if (dto.getStatus() != null && CollUtil.isEmpty(roomIds)) {
            return null;
        }

        QueryWrapper<DmModeDormLouFloorRoom> queryWrapperStatus = new QueryWrapper<>();

        queryWrapperStatus.in(status && CollUtil.isNotEmpty(roomIds), "room.id", roomIds);
        // For status 0, the first pass has no HAVING, so the rooms that have records are excluded
        // and only rooms without any are kept. A null status keeps every room of the building.
        queryWrapperStatus.notIn((dto.getStatus() != null && dto.getStatus() == 0) && CollUtil.isNotEmpty(roomIds), "room.id", roomIds);
        queryWrapperStatus.eq("room.lou_id", dto.getLouId());
        queryWrapperStatus.eq("floor.is_deleted", 0);
        queryWrapperStatus.groupBy("room.id");

        List<RoomStatusVo> roomStatusVoList = baseMapper.roomStatus(queryWrapperStatus);

        Map<Object, RoomStatusVo> valueMap = CollUtil.fieldValueMap(flatMap, "id");
        roomStatusVoList.forEach(e -> {
            RoomStatusVo roomStatusVo = valueMap.get(e.getId());
            if (roomStatusVo != null) {
                e.setIsInspect(roomStatusVo.getIsInspect());
            }
        });

        // Rooms with a null direction appear only in the full list.
        Map<Integer, List<RoomStatusVo>> groupedByDirection = roomStatusVoList.stream()
                .filter(floorRoomVo -> floorRoomVo.getDirection() != null)
                .collect(Collectors.groupingBy(RoomStatusVo::getDirection));

        // Only directions 1 to 4 get their own list. A direction with no rooms yields null, and
        // other direction values appear only in the full list.
        List<RoomStatusVo> group1 = groupedByDirection.get(1);
        List<RoomStatusVo> group2 = groupedByDirection.get(2);
        List<RoomStatusVo> group3 = groupedByDirection.get(3);
        List<RoomStatusVo> group4 = groupedByDirection.get(4);

        if (group1 != null) {
            group1.sort(Comparator.comparingInt(RoomStatusVo::getSort));
        }
        if (group2 != null) {
            group2.sort(Comparator.comparingInt(RoomStatusVo::getSort));
        }
        if (group3 != null) {
            group3.sort(Comparator.comparingInt(RoomStatusVo::getSort));
        }
        if (group4 != null) {
            group4.sort(Comparator.comparingInt(RoomStatusVo::getSort));
        }

        RoomStatusListVo list = new RoomStatusListVo();
        list.setRoomStatusList(roomStatusVoList);
        list.setRoomStatusList1(group1);
        list.setRoomStatusList2(group2);
        list.setRoomStatusList3(group3);
        list.setRoomStatusList4(group4);
        // The building's orientation is read from its row, so an unknown louId makes byId null and
        // the next line throws.
        DmModeDormLou byId = dmModeDormLouService.getById(dto.getLouId());
        list.setOrientation(byId.getOrientation());

        return list;
    }

    /**
     * 获取房间信息
     */
    public RoomInfoVo roomInfo(RoomInfoDTO dto) {
        // Records are limited to the room, quest and period; the mapper also receives the period
        // and quest ids separately.
        RoomInfoVo roomInfoVo = new RoomInfoVo();
        QueryWrapper<DmModeInvestigatePeriodUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("dmir.is_deleted", 0);
        queryWrapper.eq("dmir.room_id", dto.getRoomId());
        queryWrapper.eq("dmipu.is_deleted", 0);
        queryWrapper.eq("dmir.quest_id", dto.getQuestId());
        queryWrapper.eq("dmipu.period_id", dto.getId());
        queryWrapper.groupBy("dmir.id");

        roomInfoVo.setRecordList(baseMapper.roomInfo(queryWrapper, dto.getId(), dto.getQuestId()));

        // Users are looked up by room alone, not by period or quest.
        roomInfoVo.setUserList(baseMapper.userList(dto.getRoomId()));

        // If no room row has this id, getById returns null and the next line throws.
        DmModeDormLouFloorRoom roomInfo = dmModeDormLouFloorRoomService.getById(dto.getRoomId());
        roomInfoVo.setRoomImg(roomInfo.getRoomImg());
        roomInfoVo.setRoomRemark(roomInfo.getRoomRemark());

        return roomInfoVo;
    }
}
