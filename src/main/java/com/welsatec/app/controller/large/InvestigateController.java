/*
 * Serves the read-only statistics behind a large-screen dormitory inspection display, with every
 * endpoint keyed by an inspection period id or by a query DTO. Most handlers first load the
 * period, reject an unknown id through Validator, then use its start and end times or its id to
 * filter inspection records through mapper queries. Some endpoints only pass a DTO on to a service
 * and wrap the result in ApiResp. The college ranking alone does its aggregation in memory: it
 * splits comma-separated college ids, credits each known college and keeps the five largest
 * totals.
 */
package com.welsatec.app.controller.large;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeDormLouFloorRoomMapper;
import com.welsatec.app.mapper.DmModeDormLouMapper;
import com.welsatec.app.mapper.DmModeInvestigatePeriodUserMapper;
import com.welsatec.app.mapper.DmModeInvestigateRecordMapper;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriod;
import com.welsatec.app.pojos.dao.DmModeInvestigateRecord;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dto.investigate.LargeRecordPageDTO;
import com.welsatec.app.pojos.dto.investigate.LouQuestRecordPageDTO;
import com.welsatec.app.pojos.dto.investigate.RoomInfoDTO;
import com.welsatec.app.pojos.dto.investigate.RoomStatusDTO;
import com.welsatec.app.pojos.vo.home.InspectStatisticsVo;
import com.welsatec.app.pojos.vo.investigate.CollegeProblemRankingVo;
import com.welsatec.app.pojos.vo.investigate.InspectMonthPillarVo;
import com.welsatec.app.pojos.vo.investigate.LargeRecordPageVo;
import com.welsatec.app.pojos.vo.investigate.LouQuestRecordPageVo;
import com.welsatec.app.pojos.vo.investigate.QuestListVo;
import com.welsatec.app.pojos.vo.investigate.RoomStatusListVo;
import com.welsatec.app.pojos.vo.room.FamiliarProblemVo;
import com.welsatec.app.pojos.vo.room.InvestigateRecordVo;
import com.welsatec.app.pojos.vo.room.RoomInfoVo;
import com.welsatec.app.pojos.vo.room.RoomStatisticsVo;
import com.welsatec.app.pojos.vo.user.LifeTeacherInspectStatisticsVo;
import com.welsatec.app.service.DmModeInspectQuestUserService;
import com.welsatec.app.service.DmModeInvestigatePeriodService;
import com.welsatec.app.service.DmModeInvestigatePeriodUserService;
import com.welsatec.app.service.DmModeInvestigateRecordService;
import com.welsatec.app.service.DmModeSchoolCampusCollegeService;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.IdStateDTO;
import com.kepai.base.service.AuthManagerService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Holds no mutable state of its own; every request reads through the injected services and
 * mappers, so handlers can run in any order.
 */
@RestController
@RequestMapping("/large/investigate")
public class InvestigateController {

    @Resource
    DmModeInvestigatePeriodService dmModeInvestigatePeriodService;
    @Resource
    DmModeInvestigateRecordService dmModeInvestigateRecordService;
    @Resource
    DmModeInvestigatePeriodUserService dmModeInvestigatePeriodUserService;
    @Resource
    DmModeSchoolCampusCollegeService campusCollegeService;
    @Resource
    AuthManagerService authManagerService;

    @Resource
    DmModeInspectQuestUserService dmModeInspectQuestUserService;

    @Autowired
    DmModeDormLouMapper dmModeDormLouMapper;
    @Autowired
    DmModeInvestigateRecordMapper dmModeInvestigateRecordMapper;
    @Autowired
    DmModeDormLouFloorRoomMapper dmModeDormLouFloorRoomMapper;

    /**
     * 常见问的问题
     */
    @TokenIgnore
    @GetMapping("/familiar/problem")
    public ApiResp<List<FamiliarProblemVo>> familiarProblem(@Valid IdStateDTO dto) {
        // The period row supplies the time window used below, so it must be loaded before the
        // query is built.
        DmModeInvestigatePeriod byId =
                dmModeInvestigatePeriodService.getById(
                        dto.getId());
        // Throws a validation exception carrying the message when the period id matches no row,
        // which stops the request before any query runs.
        Validator.validateNotNull(byId, "编号有误");
        QueryWrapper<DmModeInvestigateRecord> ew = new QueryWrapper<>();
        // Groups live records by their remark text, skipping null and empty remarks, and orders
        // the groups by how many records share each text, so the most frequent remark comes first.
        // The BETWEEN bounds are inclusive, so records created exactly at the period's start or
        // end are counted.
        ew.eq("dmir.is_deleted", 0)
                .eq("dmipu.is_deleted", 0)
                .eq("dmipu.period_id", dto.getId())
                .ne("dmir.remarks", "")
                .isNotNull("dmir.remarks")
                .between("dmir.create_time",
                        byId.getStartTime(),
                        byId.getEndTime())
                .groupBy("dmir.remarks")
                .orderByDesc("count(dmir.id)");


        // Paging comes from the DTO's page object, so the count ordering above decides which
        // remarks land on the first page.
        Page<FamiliarProblemVo> page =
                dmModeInvestigateRecordService.getBaseMapper()
                        .familiarProblem(dto.pageObj(), ew);
        return ApiResp.respOK(page);
    }

    /**
     * 记录_代办
     */
    @TokenIgnore
    @GetMapping("/record/list")
    public ApiResp<List<InvestigateRecordVo>> investigateRecord(@Valid IdStateDTO dto) {
        // The period is needed for its start and end times, which bound the record creation time
        // below.
        DmModeInvestigatePeriod byId =
                dmModeInvestigatePeriodService.getById(
                        dto.getId());
        Validator.validateNotNull(byId, "编号有误");
        QueryWrapper<DmModeInvestigateRecord> ew = new QueryWrapper<>();
        // Unlike familiarProblem, this filter neither groups nor sorts, so record order is left to
        // the mapper query.
        ew.eq("dmir.is_deleted", 0)
                .eq("dmipq.period_id", dto.getId())
                .between("dmir.create_time",
                        byId.getStartTime(),
                        byId.getEndTime());

        Page<InvestigateRecordVo> page =
                dmModeInvestigateRecordService.getBaseMapper()
                        .investigateRecord(dto.pageObj(), ew);
        return ApiResp.respOK(page);
    }

    /**
     * 内务检，房间，统计,检查项目
     */
    @TokenIgnore
    @GetMapping("/room/statistics")
    public ApiResp<RoomStatisticsVo> roomStatistics(@Valid IdDTO dto) {
        // An unknown period id stops the request here, before any of the counts below are run.
        DmModeInvestigatePeriod byId = dmModeInvestigatePeriodService.getById(dto.getId());
        Validator.validateNotNull(byId, "编号有误");

        // Gathers five figures into one object: buildings, total rooms, completed rooms, reported
        // rooms and days left in the period.
        RoomStatisticsVo roomStatisticsVo = new RoomStatisticsVo();

        //楼栋列表
        roomStatisticsVo.setBuildings(dmModeDormLouMapper.tjlou());

        //房间总数
        roomStatisticsVo.setRoomCount(dmModeDormLouFloorRoomMapper.CountRoom());

        //已完成的房间总数
        InspectStatisticsVo complete =
                ObjectUtil.defaultIfNull(dmModeInvestigateRecordMapper.complete(dto.getId()),
                        new InspectStatisticsVo());

        // When the mapper returns null, the empty InspectStatisticsVo from defaultIfNull stands
        // in, so the completed count is read without a null dereference.
        roomStatisticsVo.setCompleteCount(complete.getComplete());
        //已上报的房间总数
        InspectStatisticsVo report =
                ObjectUtil.defaultIfNull(dmModeInvestigateRecordMapper.handle(dto.getId()),
                        new InspectStatisticsVo());
        // The reported count is read from the same getComplete field, because the handle query
        // fills its result into that field.
        roomStatisticsVo.setReportCount(report.getComplete());

        //剩余天数
        long between = DateUtil.between(DateUtil.date(),
                DateUtil.endOfDay(byId.getEndTime()), DateUnit.DAY, false);
        // With isAbs set to false the difference is signed and becomes negative once the period
        // has ended, so it is clamped to zero. Example: at 10:00 with the period ending two days
        // later, the span runs to 23:59:59 of that day, about 2.58 days, and whole-day truncation
        // reports 2.
        roomStatisticsVo.setRemainingTime(between > 0 ? between : 0);

        return ApiResp.respOK(roomStatisticsVo);
    }

    /**
     * 查询检查周期的列表
     *
     * @return 列表 List<DmModeInvestigatePeriod>
     */
    @TokenIgnore
    @GetMapping("/semester/list")
    public ApiResp<List<DmModeInvestigatePeriod>> semesterList() {
        // Newest periods come first, so a client can take the first entry as the current period.
        LambdaQueryWrapper<DmModeInvestigatePeriod> ew =
                new LambdaQueryWrapper<DmModeInvestigatePeriod>()
                        .orderByDesc(DmModeInvestigatePeriod::getCreateTime);
        List<DmModeInvestigatePeriod> list = dmModeInvestigatePeriodService.list(ew);
        return ApiResp.respOK(list);
    }

    /**
     * 查询生活老师 内务检相关
     *
     * @return 列表 List<LifeTeacherInspectStatisticsVo>
     */
    @TokenIgnore
    @GetMapping("/lifeTeacher/inspect/statistics")
    public ApiResp<List<LifeTeacherInspectStatisticsVo>> lifeTeacherInspectStatistics(IdStateDTO dto) {
        // This handler does not apply @Valid to its DTO, so the null check on the loaded period is
        // its only input check.
        DmModeInvestigatePeriod period = dmModeInvestigatePeriodService.getById(dto.getId());
        Validator.validateNotNull(period, "编号有误");
        // Passes the id of the loaded period rather than the raw DTO id, which ties the query to a
        // period known to exist.
        Page<LifeTeacherInspectStatisticsVo> page =
                dmModeInvestigatePeriodUserService.getBaseMapper()
                        .lifeTeacherInspectStatistics(dto.pageObj(),
                                period.getId());
        return ApiResp.respOK(page);
    }

    /**
     * 内务检，统计
     */
    @TokenIgnore
    @GetMapping("/inspect/statistics")
    public ApiResp<Map<String, Object>> inspectStatistics(@Valid IdDTO dto) {
        // Sized for exactly the three keys returned: complete, handle and report.
        Map<String, Object> map = MapUtil.newHashMap(3);

        //完成内务检
        InspectStatisticsVo complete = dmModeInvestigateRecordMapper.complete(dto.getId());
        // The total is the number of all rooms, taken from the same room count that roomStatistics
        // uses.
        complete.setTotality(dmModeDormLouFloorRoomMapper.CountRoom());
        // Rooms not yet inspected equal all rooms minus completed rooms; for example 500 rooms
        // with 320 completed gives 180.
        complete.setUncompleted(complete.getTotality() - complete.getComplete());
        map.put("complete", complete);
        //已处理
        map.put("handle", dmModeInvestigateRecordMapper.handle(dto.getId()));
        //已提交

        InspectStatisticsVo report = dmModeInvestigateRecordMapper.report(dto.getId());

        //已提交 未完成
        report.setTotality(complete.getComplete());
        // Reports are measured against completed inspections, not against all rooms; for example
        // 320 completed and 200 reported gives 120 still unreported.
        report.setUncompleted(complete.getComplete() - report.getComplete());

        map.put("report", report);

        return ApiResp.respOK(map);
    }


    /**
     * 每月内务检 柱状图
     */
    @TokenIgnore
    @GetMapping("/inspect/month/pillar")
    public ApiResp<List<InspectMonthPillarVo>> inspectMonthPillar(@Valid IdDTO dto) {
        // Returns the mapper's per-month inspection rows for the period unchanged, with no extra
        // filtering or reshaping here.
        return ApiResp.respOK(dmModeInvestigatePeriodUserService.getBaseMapper()
                .inspectMonthPillar(dto.getId()));
    }

    /**
     * 每月内务检 完成 柱状图
     */
    @TokenIgnore
    @GetMapping("/complete/month/pillar")
    public ApiResp<List<InspectMonthPillarVo>> completeMonthPillar(@Valid IdDTO dto) {
        // Same shape as inspectMonthPillar, but reads the completed-only monthly counts for the
        // period.
        return ApiResp.respOK(dmModeInvestigatePeriodUserService.getBaseMapper()
                .completeMonthPillar(dto.getId()));
    }

    /**
     * 学院问题排行榜 前五
     */
    @TokenIgnore
    @GetMapping("/college/problem/ranking")
    public ApiResp<List<CollegeProblemRankingVo>> collegeProblemRanking(@Valid IdDTO dto) {
        //转换主修学院后的返回列表
        List<CollegeProblemRankingVo> list = new ArrayList<>();
        //转换前列表
        List<CollegeProblemRankingVo> vos =
                dmModeInvestigateRecordService.getBaseMapper().collegeProblemRanking(dto.getId());
        // Builds a lookup from each non-deleted college's id field to its row. The lookup below
        // uses an Integer key, so it finds an entry only when the id values are Integer objects.
        Map<Object, DmModeSchoolCampusCollege> fieldValueMap = CollUtil.fieldValueMap(campusCollegeService.list(
                new LambdaQueryWrapper<DmModeSchoolCampusCollege>()
                        .eq(DmModeSchoolCampusCollege::getIsDeleted,
                                0)),
                "id"
        );
        // A record's college field may list several ids separated by commas, and each listed
        // college receives the record's full count. For example, "3,7" with count 4 adds 4 to
        // college 3 and 4 to college 7.
        for (CollegeProblemRankingVo record : vos) {
            //多个主修
            if (StrUtil.contains(record.getCollege(), ",")) {
                //处理多个主修
                for (String s : StrUtil.split(record.getCollege(), ",")) {
                    collegeConvert(list, record.getCount(), fieldValueMap, s);
                }
            } else {
                //单主修查询 缓存名称
                collegeConvert(list, record.getCount(), fieldValueMap, record.getCollege());
            }

        }
        //排序
        list = CollUtil.sort(list, Comparator.comparing(CollegeProblemRankingVo::getCount).reversed());
        // Cutting the list only after the descending sort keeps the five colleges with the largest
        // totals.
        if (list.size() > 5) {
            //去除五条后
            list = CollUtil.sub(list, 0, 5);
        }
        return ApiResp.respOK(list);
    }


    /**
     * 获取辅导员内务检记录分页列表
     *
     * @param dto DTO封装类 {@link LargeRecordPageDTO}
     * @return LargeRecordPageVo
     */
    @TokenIgnore
    @GetMapping("/record/page")
    public ApiResp<List<LargeRecordPageVo>> largeRecordPage(@Valid LargeRecordPageDTO dto) {
        // Filtering and paging are handled entirely by the service; the controller only wraps the
        // page.
        Page<LargeRecordPageVo> page =
                dmModeInvestigatePeriodUserService.largeRecordPage(dto);
        return ApiResp.respOK(page);
    }

    /**
     * 内务检楼栋记录分页列表
     *
     * @param dto LouQuestRecordPageDTO
     * @return LouQuestRecordPageVo
     */
    @TokenIgnore
    @GetMapping("/lou/quest/record/page")
    public ApiResp<List<LouQuestRecordPageVo>> louQuestRecordPage(@Valid LouQuestRecordPageDTO dto) {
        // Delegates the floor-level record paging to the service without inspecting the DTO.
        Page<LouQuestRecordPageVo> page = dmModeInvestigatePeriodUserService.louQuestRecordPage(dto);
        return ApiResp.respOK(page);
    }

    /**
     * 房间报到的状态列表
     *
     * @param dto RoomStatusDTO
     * @return RoomStatusListVo
     */
    @TokenIgnore
    @GetMapping("/room/status")
    public ApiResp<RoomStatusListVo> louQuestRecordPage(@Valid RoomStatusDTO dto) {
        // Overloads louQuestRecordPage by parameter type; Spring binds it through its own mapping
        // path, not through the method name.
        return ApiResp.respOK(dmModeInvestigatePeriodUserService.roomStatus(dto));
    }

    /**
     * 房间信息
     *
     * @param dto RoomInfoDTO
     * @return RoomInfoVo
     */
    @TokenIgnore
    @GetMapping("/room/info")
    public ApiResp<RoomInfoVo> louQuestRecordPage(@Valid RoomInfoDTO dto) {
        // A third overload of the same method name, told apart by its RoomInfoDTO parameter and
        // its own path.
        return ApiResp.respOK(dmModeInvestigatePeriodUserService.roomInfo(dto));
    }

    /**
     * 常见问题列表
     *
     * @param dto LouQuestRecordPageDTO
     * @return QuestListVo
     */
    @TokenIgnore
    @GetMapping("/quest/list")
    public ApiResp<List<QuestListVo>> questList(@Valid LouQuestRecordPageDTO dto) {
        // Reuses the floor paging DTO as the filter for the question list built by the quest-user
        // service.
        return ApiResp.respOK(dmModeInspectQuestUserService.questList(dto));
    }

    /**
     * 查询管理员用户列表
     *
     * @return List<AuthManager>
     */
    @TokenIgnore
    @GetMapping("/lou/manager/user")
    public ApiResp<List<AuthManager>> louManagerUser() {
        // Lists every manager account that is not soft-deleted, with no paging or ordering.
        LambdaQueryWrapper<AuthManager> ew =
                new LambdaQueryWrapper<AuthManager>()
                        .eq(AuthManager::getIsDeleted,
                                0);
        List<AuthManager> list = authManagerService.list(ew);
        return ApiResp.respOK(list);
    }

    /**
     * Merges one college id's count into the ranking list, which the caller owns and which this
     * method changes in place. Entries are matched by college name, so two colleges with the same
     * name share one entry.
     */
    public void collegeConvert(List<CollegeProblemRankingVo> list,
                               Integer count,
                               Map<Object, DmModeSchoolCampusCollege> fieldValueMap,
                               String s) {
        CollegeProblemRankingVo vo = new CollegeProblemRankingVo();
        vo.setCount(count);
        //单主修查询 缓存名称
        DmModeSchoolCampusCollege college = fieldValueMap.get(NumberUtil.parseInt(s));
        // An id with no matching college, whether deleted or unknown, adds nothing and is dropped
        // from the ranking.
        if (college == null) {
            return;
        }
        // Checks whether this college already has an entry, so that a college named by several
        // records gets one combined total.
        CollegeProblemRankingVo rankingVo =
                CollUtil.findOne(list, c -> StrUtil.equals(c.getCollege(),
                        college.getName()));
        if (rankingVo != null) {
            // Only the first entry with the matching name is updated, which is why the loop stops
            // at the first hit.
            for (CollegeProblemRankingVo problemRankingVo : list) {
                if (StrUtil.equals(problemRankingVo.getCollege(),
                        college.getName())) {
                    // Example: an existing entry holding 6, credited with 4 from another record,
                    // becomes 10.
                    problemRankingVo.setCount(count + problemRankingVo.getCount());
                    break;
                }
            }
            return;
        }
        // The output stores the college name and not its id, which is why later lookups in this
        // list compare by name.
        vo.setCollege(college.getName());
        list.add(vo);
    }
}
