/*
 * Serves the REST endpoints under /app/record for dormitory night inspections: inspection records,
 * common hazards, handling methods, academic years, inspection periods and their tasks, inspection
 * points and rule templates. Most handlers build a MyBatis-Plus wrapper, pass it to a service or
 * mapper, and wrap the result in ApiResp. A task's assignments are kept in two forms: a JSON array
 * in the task's userLou column, and rows of per-room DmModeInvestigatePeriodUser and per-point
 * DmModeInspectQuestUser. The record edit and delete handlers later mark those rows inspected or
 * not inspected. Several writes run on ThreadUtil background threads, so a caller can get a
 * success response before those rows exist.
 */
package com.welsatec.app.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.LogFactory;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.FilePathBean;
import com.welsatec.app.mapper.DmModeInspectQuestTemplateDateMapper;
import com.welsatec.app.mapper.DmModeInspectQuestUserMapper;
import com.welsatec.app.mapper.DmModeInvestigatePeriodMapper;
import com.welsatec.app.mapper.DmModeInvestigateRecordMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.DmModeCommonPitfall;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeExportRecords;
import com.welsatec.app.pojos.dao.DmModeHandlingMethod;
import com.welsatec.app.pojos.dao.DmModeInspectQuest;
import com.welsatec.app.pojos.dao.DmModeInspectQuestTemplate;
import com.welsatec.app.pojos.dao.DmModeInspectQuestTemplateDate;
import com.welsatec.app.pojos.dao.DmModeInspectQuestUser;
import com.welsatec.app.pojos.dao.DmModeInvestigateAcademicYear;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriod;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriodQuest;
import com.welsatec.app.pojos.dao.DmModeInvestigatePeriodUser;
import com.welsatec.app.pojos.dao.DmModeInvestigateRecord;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.Manager;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.PitfallDTO;
import com.welsatec.app.pojos.dto.investigate.AcademicYearSaveDTO;
import com.welsatec.app.pojos.dto.investigate.CheckDTO;
import com.welsatec.app.pojos.dto.investigate.GetInspectQuestUserDTO;
import com.welsatec.app.pojos.dto.investigate.InspectQuestPageDTO;
import com.welsatec.app.pojos.dto.investigate.InspectUserSaveDTO;
import com.welsatec.app.pojos.dto.investigate.LouQuestDTO;
import com.welsatec.app.pojos.dto.investigate.PeriodQuestSaveDTO;
import com.welsatec.app.pojos.dto.investigate.PeriodSaveDTO;
import com.welsatec.app.pojos.dto.investigate.TemplateDateEditDTO;
import com.welsatec.app.pojos.dto.ops.ManagerListDTO;
import com.welsatec.app.pojos.dto.record.InvestigateRecordBatchEditDTO;
import com.welsatec.app.pojos.dto.record.InvestigateRecordEditDTO;
import com.welsatec.app.pojos.dto.record.InvestigateRecordListDTO;
import com.welsatec.app.pojos.dto.record.InvestigateRecordRoomInfoDTO;
import com.welsatec.app.pojos.vo.IdNameVo;
import com.welsatec.app.pojos.vo.campus.getRoomVo;
import com.welsatec.app.pojos.vo.investigate.CheckBuildingVo;
import com.welsatec.app.pojos.vo.investigate.CheckFloorVo;
import com.welsatec.app.pojos.vo.investigate.CheckRoomVo;
import com.welsatec.app.pojos.vo.investigate.DailyTaskVo;
import com.welsatec.app.pojos.vo.investigate.GetInspectQuestUserVo;
import com.welsatec.app.pojos.vo.investigate.InvestigateUserListVo;
import com.welsatec.app.pojos.vo.investigate.TemplateDateListVo;
import com.welsatec.app.pojos.vo.mode.ListLouVo;
import com.welsatec.app.pojos.vo.ops.ManagerListVo;
import com.welsatec.app.pojos.vo.user.InvestigateRecordListVo;
import com.welsatec.app.pojos.vo.user.StudentVo;
import com.welsatec.app.service.AuthManagerRoleService;
import com.welsatec.app.service.DmModeCommonPitfallService;
import com.welsatec.app.service.DmModeDormLouService;
import com.welsatec.app.service.DmModeExportRecordsService;
import com.welsatec.app.service.DmModeHandlingMethodService;
import com.welsatec.app.service.DmModeInspectQuestService;
import com.welsatec.app.service.DmModeInspectQuestTemplateDateService;
import com.welsatec.app.service.DmModeInspectQuestTemplateService;
import com.welsatec.app.service.DmModeInspectQuestUserService;
import com.welsatec.app.service.DmModeInvestigateAcademicYearService;
import com.welsatec.app.service.DmModeInvestigatePeriodQuestService;
import com.welsatec.app.service.DmModeInvestigatePeriodService;
import com.welsatec.app.service.DmModeInvestigatePeriodUserService;
import com.welsatec.app.service.DmModeInvestigateRecordService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.VDormService;
import com.welsatec.app.utils.excel.CustomImageModifyHandler;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.IdStateDTO;
import com.kepai.base.pojos.dto.PageDTO;
import com.kepai.base.service.AuthManagerService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.name.Rename;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 记录相关
 *
 */
@RestController
@RequestMapping("/app/record")
public class RecordController {
        @Resource
        DmModeInvestigateRecordService dmModeInvestigateRecordService;
        @Resource
        VDormService vDormService;
        @Resource
        DmModeStudentService dmModeStudentService;
        @Resource
        DmModeDormLouService dmModeDormLouService;
        @Resource
        DmModeCommonPitfallService dmModeCommonPitfallService;
        @Resource
        DmModeHandlingMethodService dmModeHandlingMethodService;
        @Resource
        AuthManagerService authManagerService;
        @Resource
        DmModeInvestigatePeriodUserService dmModeInvestigatePeriodUserService;
        @Resource
        DmModeInvestigatePeriodService dmModeInvestigatePeriodService;
        /**
         * Provides the full manager list used when a task is saved without explicit assignments,
         * and the manager mapper used to look up single managers by id.
         */
        @Resource
        AuthManagerRoleService managerRoleService;
        @Resource
        DmModeInvestigatePeriodQuestService dmModeInvestigatePeriodQuestService;
        @Resource
        DmModeExportRecordsService dmModeExportRecordsService;
        @Resource
        DmModeInspectQuestService dmModeInspectQuestService;
        @Resource
        DmModeInspectQuestUserService dmModeInspectQuestUserService;
        @Resource
        DmModeInspectQuestTemplateService dmModeInspectQuestTemplateService;
        @Resource
        DmModeInspectQuestTemplateDateService dmModeInspectQuestTemplateDateService;
        @Autowired
        DmModeInvestigateRecordMapper dmModeInvestigateRecordMapper;
        @Resource
        DmModeInvestigateAcademicYearService dmModeInvestigateAcademicYearService;
        /**
         * Runs the period page query. The wrapper columns for that query carry the "p." alias.
         */
        @Autowired
        private DmModeInvestigatePeriodMapper dmModeInvestigatePeriodMapper;

        /**
         * 查询宿管人员
         *
         * @return
         */
        @GetMapping("/inspector/of/sleep")
        public ApiResp<List<IdNameVo>> inspectorOfSleep() {
                // Calls the record mapper's inspectorOfSleep query directly. The result is
                // returned whole, without paging.
                List<IdNameVo> list = dmModeInvestigateRecordService.getBaseMapper()
                                .inspectorOfSleep();

                return ApiResp.respOK(list);
        }

        @GetMapping("/export/record")
        @TokenIgnore
        public ApiResp<String> exportRecord(InvestigateRecordListDTO dto) {
                // The export calls managerInvestigateRecordList so it applies exactly the same
                // filters as the manager list. The length "-1" is set first, and that method
                // builds its page object from the DTO.
                dto.setLength("-1");
                List<InvestigateRecordListVo> list = managerInvestigateRecordList(dto).getData();
                // An empty result throws through Validator before any export record is written, so
                // nothing is logged for a failed export.
                Validator.validateFalse(CollUtil.isEmpty(list), "暂无数据无法导出");

                long i = 0;
                // Each row gets a readable severity label and a 1-based sequence number. The codes
                // low, middle and high map to the three labels, and any other value stays as it
                // was. For example, the third row gets number 3, because ++i increments before the
                // value is assigned.
                for (InvestigateRecordListVo vo : list) {
                        if (StrUtil.isNotEmpty(vo.getSeverity())) {
                                if (vo.getSeverity().equals("low")) {
                                        vo.setSeverity("低级");
                                } else if (vo.getSeverity().equals("middle")) {
                                        vo.setSeverity("中级");
                                } else if (vo.getSeverity().equals("high")) {
                                        vo.setSeverity("高级");
                                }
                        }
                        // Numbers follow the list's order, which is date then create_time, newest
                        // first, as set by the list query.
                        vo.setNumber(++i);

                        vo.dealData();
                }

                // The export record is saved on the request thread so it has an id. The background
                // task below then updates that same row once the file exists.
                DmModeExportRecords records = new DmModeExportRecords();
                records.setName("导出查寝记录");
                records.setDate(DateUtil.today());

                dmModeExportRecordsService.save(records);

                // The spreadsheet is written on a background thread, so the endpoint returns an
                // empty string at once. The caller later finds the file through the export records
                // page. A failure inside the thread does not reach this response.
                ThreadUtil.execute(() -> {
                        FilePathBean filePathBean = FilePathBean.random("xls");

                        // The title's range comes from the smallest and largest record dates,
                        // compared as strings. With dates in yyyy-MM-dd form, string order matches
                        // calendar order. The map's ignoreNull flag drops rows without a date.
                        List<String> stringList = CollUtil.map(list, InvestigateRecordListVo::getDate,true);
                        String format = StrUtil.format("学生公寓安全查寝记录({}~{})", CollUtil.min(stringList),
                                        CollUtil.max(stringList));

                        // The custom write handler receives the formatted title text, and the rows
                        // are written with the column layout of InvestigateRecordListVo.
                        ExcelWriterBuilder writerBuilder = EasyExcel.write(filePathBean.getAbsPath(),
                                        InvestigateRecordListVo.class)
                                        .registerWriteHandler(new CustomImageModifyHandler(format));

                        (writerBuilder.sheet()).doWrite(list);

                        // Type 2 and the upload path are set only after doWrite returns. An export
                        // row without them therefore means the file has not been written yet.
                        records.setType(2);
                        records.setPath(filePathBean.getUpload());
                        dmModeExportRecordsService.updateById(records);
                });

                return ApiResp.respOK("");
        }

        /**
         * 管理端查寝记录
         *
         * @param dto
         */
        @GetMapping("/manager/investigate/record/list")
        public ApiResp<List<InvestigateRecordListVo>> managerInvestigateRecordList(InvestigateRecordListDTO dto) {
                // Converted rows are collected here. The empty list is also the answer when a
                // location filter matches no rooms.
                List<InvestigateRecordListVo> listVoList = new ArrayList<>();

                // The page object carries the paging values taken from the DTO and is filled in
                // place by the page call below.
                Page<DmModeInvestigateRecord> page = dto.pageObj();

                // Base filters: rows with is_deleted 0, plus optional exact matches on user, room
                // and severity. Department uses likeRight, a prefix match, so a department id also
                // matches every id that begins with it.
                QueryWrapper<DmModeInvestigateRecord> wrapper = new QueryWrapper<DmModeInvestigateRecord>()
                                .eq("is_deleted", 0)
                                .eq(StrUtil.isNotEmpty(dto.getUserId()), "user_id", dto.getUserId())
                                .likeRight(StrUtil.isNotEmpty(dto.getDepartmentId()), "department_id",
                                                dto.getDepartmentId())
                                .eq(StrUtil.isNotEmpty(dto.getRoomId()), "room_id", dto.getRoomId())
                                .eq(StrUtil.isNotEmpty(dto.getSeverity()), "severity", dto.getSeverity());

                // The floor, building and area filters each turn into room ids through the VDorm
                // view and each adds its own room_id IN clause. When several are given the clauses
                // are joined with AND, so only rooms in all of them remain. Any filter that
                // matches no rooms ends the request with an empty list.
                if (StrUtil.isNotEmpty(dto.getFloorId())) {
                        List<Integer> list = CollUtil.map(vDormService.list(
                                        new LambdaQueryWrapper<VDorm>()
                                                        .eq(VDorm::getFloorId, dto.getFloorId())),
                                        VDorm::getRoomId, true);

                        if (CollUtil.isEmpty(list))
                                return ApiResp.respOK(listVoList);
                        wrapper.in("room_id", list);
                }

                if (StrUtil.isNotEmpty(dto.getLouId())) {
                        List<Integer> list = CollUtil.map(vDormService.list(
                                        new LambdaQueryWrapper<VDorm>()
                                                        .eq(VDorm::getLouId, dto.getLouId())),
                                        VDorm::getRoomId, true);

                        if (CollUtil.isEmpty(list))
                                return ApiResp.respOK(listVoList);
                        wrapper.in("room_id", list);
                }
                if (StrUtil.isNotEmpty(dto.getAreaId())) {
                        List<Integer> list = CollUtil.map(vDormService.list(
                                        new LambdaQueryWrapper<VDorm>()
                                                        .eq(VDorm::getAreaId, dto.getAreaId())),
                                        VDorm::getRoomId, true);

                        if (CollUtil.isEmpty(list))
                                return ApiResp.respOK(listVoList);
                        wrapper.in("room_id", list);
                }
                if (StrUtil.isNotEmpty(dto.getBetween())) {

                        // The between value is read as name=start,end. It is split on "=", the
                        // second piece is split on commas, and its first two parts become the
                        // bounds. For example, "date=a,b" gives bounds a and b. The DTO field is
                        // then cleared, and the range is checked against the date column formatted
                        // as yyyy-MM-dd HH:mm:ss.
                        List<String> split = StrUtil.split(StrUtil.split(dto.getBetween(), "=").get(1), ",");
                        dto.setBetween("");
                        wrapper.between("date_format(date,'%Y-%m-%d %H:%i:%s')", split.get(0), split.get(1));
                }

                // Optional status, report and inspection-status filters come next. Rows are
                // ordered newest first by date, with create_time breaking ties.
                wrapper
                                .eq(StrUtil.isNotEmpty(dto.getStatus()), "status", dto.getStatus())
                                .eq(StrUtil.isNotEmpty(dto.getIsReport()), "is_report", dto.getIsReport())
                                .eq(StrUtil.isNotEmpty(dto.getInspectStatus()), "inspect_status", dto.getInspectStatus())
                                .orderByDesc("date", "create_time");

                // The DTO's keyword is applied to the remarks, type and address columns through
                // likeColumns.
                dto.likeColumns(wrapper, "remarks",
                                "type",
                                "address");

                // The page is filled in place, and its records and total are read below.
                dmModeInvestigateRecordService.page(page, wrapper);

                // The creators' ids on this page, with nulls dropped, are fetched in one account
                // query instead of one query per row.
                List<String> stringList = CollUtil.map(page.getRecords(), DmModeInvestigateRecord::getUserId,true);
                // When the page has no records, one value is supplied so the id IN clause below is
                // never built with an empty value list.
                if (CollUtil.isEmpty(stringList)) {
                        // * 强制赋空值
                        stringList = CollUtil.newArrayList("-1");
                }

                List<AuthManager> studentList = authManagerService.list(new QueryWrapper<AuthManager>()
                                .eq("is_deleted", 0)
                                .in("id", stringList));

                // Accounts are indexed by their Integer id. Record user ids are strings, so each
                // lookup parses them with NumberUtil.parseInt.
                Map<Integer, AuthManager> map = CollUtil.toMap(studentList, new HashMap<>(10), AuthManager::getId);

                for (DmModeInvestigateRecord record : page.getRecords()) {
                        InvestigateRecordListVo vo = BeanUtil.copyProperties(record, InvestigateRecordListVo.class);
                        AuthManager student = map.get(NumberUtil.parseInt(vo.getUserId()));
                        // A record whose creator account is missing or deleted keeps the userName
                        // that came from the bean copy.
                        if (ObjectUtil.isNotEmpty(student)) {
                                vo.setUserName(student.getNickName());
                        }

                        // Occupant names come from the room's current residents, using one query
                        // per record. Names are de-duplicated and joined with commas.
                        if (ObjectUtil.isNotEmpty(vo.getRoomId())) {
                                vo.setStudent(CollUtil.join(
                                                dmModeStudentService.getDmModeDormService()
                                                                .getroom(vo.getRoomId())
                                                                .stream()
                                                                .map(getRoomVo::getStudentName)
                                                                .distinct()
                                                                .collect(Collectors.toList()),
                                                ","));
                        }

                        listVoList.add(vo);

                }

                // ! 重新封装page
                Page<InvestigateRecordListVo> newPage = new Page<>();

                // The new page carries the converted rows and the original total so client paging
                // still matches the query. The page size and current page are not copied.
                newPage.setRecords(listVoList);
                newPage.setTotal(page.getTotal());

                return ApiResp.respOK(newPage);
        }

        /**
         * 查寝记录状态批量编辑
         *
         * @return
         */
        @PostMapping("/manager/investigate/record/status/batch/edit")
        public ApiResp<String> managerInvestigateRecordStatusBatchEdit(
                        @Valid @RequestBody InvestigateRecordBatchEditDTO dto) {

                // All listed ids receive the same status in a single UPDATE statement.
                dmModeInvestigateRecordService.update(
                                new UpdateWrapper<DmModeInvestigateRecord>()
                                                .set("status", dto.getStatus())
                                                .in("id", dto.getIds()));

                return ApiResp.respOK("");
        }

        /**
         * 常见隐患列表
         *
         * @param dto
         * @return
         */
        @GetMapping("/common/pitfall/list")
        public ApiResp<List<DmModeCommonPitfall>> commonPitfallList(PitfallDTO dto) {
                QueryWrapper<DmModeCommonPitfall> wrapper = new QueryWrapper<>();

                // The severity filter applies only when a severity is given. Results are ordered
                // newest id first.
                if (StrUtil.isNotEmpty(dto.getSeverity()))
                        wrapper.eq("severity", dto.getSeverity());

                wrapper
                                .eq("is_deleted", 0)
                                .orderByDesc("id");

                // The keyword from PageDTO searches the name and remarks columns.
                dto.likeColumns(wrapper, "name",
                                "remarks");

                Page<DmModeCommonPitfall> page = dmModeCommonPitfallService.page(dto.pageObj(), wrapper);

                return ApiResp.respOK(page);
        }

        /**
         * 常见隐患编辑
         *
         * @param modeCommonPitfall
         * @return
         */
        @PostMapping("/common/pitfall/edit")
        @OperationLog(title = "常见隐患", subject = "常见隐患编辑")
        public ApiResp<String> commonPitfallEdit(@RequestBody DmModeCommonPitfall modeCommonPitfall) {
                // Only the name is required. saveOrUpdate inserts when the body has no id and
                // otherwise updates that row.
                if (StrUtil.isEmpty(modeCommonPitfall.getName()))
                        throw new ApiException("请填写名字");

                dmModeCommonPitfallService.saveOrUpdate(modeCommonPitfall);

                return ApiResp.respOK("");
        }

        /**
         * 常见隐患删除
         *
         * @return
         */
        @PostMapping("/common/pitfall/del")
        @OperationLog(title = "常见隐患", subject = "常见隐患删除")
        public ApiResp<String> commonPitfallDel(@RequestBody IdDTO dto) {
                // Deletion is soft: is_deleted becomes 1, and the list endpoint filters on
                // is_deleted 0, so the row disappears from lists but stays in the table.
                dmModeCommonPitfallService.update(
                                new UpdateWrapper<DmModeCommonPitfall>()
                                                .set("is_deleted", 1)
                                                .eq("id", dto.getId()));

                return ApiResp.respOK("");
        }

        /**
         * 处理方式列表
         *
         * @param dto
         * @return
         */
        @GetMapping("/handling/method/list")
        public ApiResp<List<DmModeHandlingMethod>> handlingMethodList(PageDTO dto) {
                QueryWrapper<DmModeHandlingMethod> wrapper = new QueryWrapper<>();

                // Same listing pattern as the common hazards list, without a severity filter.
                wrapper
                                .eq("is_deleted", 0)
                                .orderByDesc("id");

                dto.likeColumns(wrapper, "name",
                                "remarks");

                Page<DmModeHandlingMethod> page = dmModeHandlingMethodService.page(dto.pageObj(), wrapper);

                return ApiResp.respOK(page);
        }

        /**
         * 处理方式编辑
         *
         * @param dmModeHandlingMethod
         * @return
         */
        @PostMapping("/handling/method/edit")
        @OperationLog(title = "处理方式", subject = "处理方式编辑")
        public ApiResp<String> handlingMethodEdit(@RequestBody DmModeHandlingMethod dmModeHandlingMethod) {
                if (StrUtil.isEmpty(dmModeHandlingMethod.getName()))
                        throw new ApiException("请填写名字");

                // Only the name is required. Without an id a new method is inserted, and with an
                // id that row is updated.
                dmModeHandlingMethodService.saveOrUpdate(dmModeHandlingMethod);

                return ApiResp.respOK("");
        }

        /**
         * 处理方式删除
         *
         * @return
         */
        @PostMapping("/handling/method/del")
        @OperationLog(title = "处理方式", subject = "处理方式删除")
        public ApiResp<String> handlingMethodDel(@RequestBody IdDTO dto) {
                // Soft delete: the row is flagged with is_deleted 1 and is hidden from the list
                // endpoint.
                dmModeHandlingMethodService.update(
                                new UpdateWrapper<DmModeHandlingMethod>()
                                                .set("is_deleted", 1)
                                                .eq("id", dto.getId()));

                return ApiResp.respOK("");
        }

        /**
         * 查寝记录编辑
         *
         * @param dto
         * @return
         */
        @PostMapping("/investigate/record/edit")
        public ApiResp<String> investigateRecordEdit(@Valid @RequestBody InvestigateRecordEditDTO dto) {
                // The editing inspector comes from the request token and is stored as the record's
                // user, replacing any userId copied from the body.
                TokenParse user = TokenParse.parse();

                String userId = user.getId();

                DmModeInvestigateRecord record = BeanUtil.copyProperties(dto, DmModeInvestigateRecord.class);

                // The record's inspectStatus repeats the DTO's isInspect code, so the manager
                // list's inspect_status filter matches what the inspector chose.
                record.setInspectStatus(dto.getIsInspect());

                // A missing date defaults to today's date as yyyy-MM-dd.
                record.setDate(StrUtil.emptyToDefault(dto.getDate(), DateUtil.today()));

                // A status of 1 sent together with a severity clears the severity, so records with
                // status 1 saved through this path never keep one.
                if (record.getStatus() == 1 && StrUtil.isNotEmpty(dto.getSeverity())) {
                        record.setSeverity(null);
                }

                // Code 2 requires remarks. Other handlers in this class derive code 2 from
                // non-empty remarks, so this check keeps both rules in agreement.
                if (dto.getIsInspect() != null) {
                        Validator.validateFalse(dto.getIsInspect() == 2 && StrUtil.isEmpty(dto.getRemarks()), "隐患问题未填写");
                }

                // The photograph and each comma-separated completePicture are mapped from their
                // upload paths to local files.
                List<File> fileList = new ArrayList<>();
                if (!StrUtil.isEmpty(dto.getPhotograph())) {
                        fileList.add(new File(FilePathBean.getByUpload(dto.getPhotograph()).getAbsPath()));
                }

                if (StrUtil.isNotEmpty(dto.getCompletePicture())) {
                        List<String> split = StrUtil.split(dto.getCompletePicture(), ",");
                        split.forEach(
                                        picture -> fileList.add(
                                                        new File(
                                                                        FilePathBean.getByUpload(picture)
                                                                                        .getAbsPath())));

                }

                if (!fileList.isEmpty()) {
                        // 生成缩略图
                        try {
                                // Each image is scaled to fit within 500 by 500 with its aspect
                                // ratio kept. It is written as JPEG beside the source, renamed
                                // with Thumbnailator's dot-thumbnail suffix. An IOException is
                                // only logged, so the record is still saved when thumbnailing
                                // fails.
                                Thumbnails.of(ArrayUtil.toArray(fileList, File.class)).outputFormat("jpg")
                                                .size(500, 500).toFiles(Rename.SUFFIX_DOT_THUMBNAIL);
                        } catch (IOException e) {
                                LogFactory.get().info(e);
                        }
                }

                if (StrUtil.isNotEmpty(dto.getInspectQuestId())) {
                        // The inspection-point assignment id must exist. Its inspect time becomes
                        // now. Its isInspect comes from isInspect when the record is new (no id),
                        // and from isInspectQuest when an existing record is edited.
                        DmModeInspectQuestUser byId = dmModeInspectQuestUserService.getById(dto.getInspectQuestId());
                        Validator.validateNotNull(byId, "查寝点id有误");

                        byId.setInspectTime(DateUtil.date().toString());
                        byId.setIsInspect(StrUtil.isEmpty(dto.getId()) ? dto.getIsInspect() : dto.getIsInspectQuest());

                        dmModeInspectQuestUserService.updateById(byId);

                        // The record keeps the assignment id, so the delete handler can later find
                        // and reset this assignment.
                        record.setInspectQuestId(dto.getInspectQuestId());
                }

                record.setUserId(userId);

                // Responsible persons arrive as comma-separated student ids. The names of students
                // who are not deleted are joined with commas into responsiblePersonNames. For
                // example, "5,9" with both students present gives their two names separated by a
                // comma.
                String responsiblePersons = record.getResponsiblePersons();
                if (StrUtil.isNotEmpty(responsiblePersons)) {
                        List<String> split = StrUtil.split(responsiblePersons, ",");
                        if (!split.isEmpty()) {
                                List<DmModeStudent> list = dmModeStudentService.list(
                                                new LambdaQueryWrapper<DmModeStudent>()
                                                                .eq(BaseDAO::getIsDeleted, 0)
                                                                .in(BaseDAO::getId, split));
                                record.setResponsiblePersonNames(
                                                CollUtil.join(list, ",", DmModeStudent::getName));
                        }
                }
                // Inserted when there is no id, otherwise updated. This happens before the room
                // assignment and room rows are touched.
                dmModeInvestigateRecordService.saveOrUpdate(record);

                // Marks this inspector's room assignment for the record's task as inspected now,
                // using the DTO's isInspect code. The match uses user, room and questId together,
                // so other tasks' assignments for the same room stay unchanged.
                if (StrUtil.isNotEmpty(dto.getRoomId())) {
                        dmModeInvestigatePeriodUserService.update(
                                        new LambdaUpdateWrapper<DmModeInvestigatePeriodUser>()
                                                        .eq(DmModeInvestigatePeriodUser::getUserId, userId)
                                                        .eq(DmModeInvestigatePeriodUser::getRoomId, dto.getRoomId())
                                                        .eq(DmModeInvestigatePeriodUser::getQuestId, record.getQuestId())
                                                        .set(DmModeInvestigatePeriodUser::getInspectTime, DateUtil.date())
                                                        .set(DmModeInvestigatePeriodUser::getIsInspect,
                                                                        dto.getIsInspect()));
                }

                // Photo and remark are written to the room row whenever either one is given. Both
                // columns are set, so the one left out is written as null.
                if (StrUtil.isNotEmpty(dto.getRoomImg()) || StrUtil.isNotEmpty(dto.getRoomRemark()))
                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService()
                                        .update(
                                                        new LambdaUpdateWrapper<DmModeDormLouFloorRoom>()
                                                                        .eq(BaseDAO::getId, dto.getRoomId())
                                                                        .set(DmModeDormLouFloorRoom::getRoomImg,
                                                                                        dto.getRoomImg())
                                                                        .set(DmModeDormLouFloorRoom::getRoomRemark,
                                                                                        dto.getRoomRemark()));

                return ApiResp.respOK("");
        }

        /**
         * 查寝记录删除
         *
         * @param dto
         * @return
         */
        @PostMapping("/investigate/record/del")
        public ApiResp<String> investigateRecordDel(@Valid @RequestBody IdDTO dto) {
                // The delete handler recomputes inspection status from the records that remain
                // after this removal.
                TokenParse user = TokenParse.parse();

                String userId = user.getId();

                // id查询并删除数据
                DmModeInvestigateRecord byId = dmModeInvestigateRecordService.getById(dto.getId());
                // An unknown id fails here, before anything is removed.
                Validator.validateNotNull(byId, "编号有误");

                // The record is removed before the remaining records are read, so the recount
                // below no longer includes it.
                dmModeInvestigateRecordService.removeById(dto.getId());

                // A room record recomputes the room assignment from the newest remaining record
                // for the same task, creator and room. A record tied to an inspection point only
                // resets that point when no records for it remain.
                if (StrUtil.isNotEmpty(byId.getRoomId())) {

                        // 查询数据是否存在
                        List<DmModeInvestigateRecord> list = dmModeInvestigateRecordService.list(
                                        new LambdaQueryWrapper<DmModeInvestigateRecord>()
                                                        .eq(NewBaseDAO::getIsDeleted, 0)
                                                        .eq(DmModeInvestigateRecord::getQuestId, byId.getQuestId())
                                                        .eq(DmModeInvestigateRecord::getUserId, byId.getUserId())
                                                        .eq(DmModeInvestigateRecord::getRoomId, byId.getRoomId())
                                                        .orderByDesc(NewBaseDAO::getId));

                        // With no records left, the assignment returns to not inspected (0) and
                        // its inspect time is cleared.
                        if (CollUtil.isEmpty(list)) {
                                dmModeInvestigatePeriodUserService.update(
                                                new LambdaUpdateWrapper<DmModeInvestigatePeriodUser>()
                                                                .eq(DmModeInvestigatePeriodUser::getUserId, userId)
                                                                .eq(DmModeInvestigatePeriodUser::getRoomId,
                                                                                byId.getRoomId())
                                                                .eq(DmModeInvestigatePeriodUser::getQuestId,
                                                                                byId.getQuestId())
                                                                .set(DmModeInvestigatePeriodUser::getInspectTime,
                                                                                null)
                                                                .set(DmModeInvestigatePeriodUser::getIsInspect,
                                                                                0));
                        } else {
                                // Otherwise the newest remaining record by id decides the code:
                                // empty remarks give 1 and remarks give 2. The assignment's
                                // inspect time is left unchanged.
                                DmModeInvestigateRecord record = list.get(0);

                                dmModeInvestigatePeriodUserService.update(
                                                new LambdaUpdateWrapper<DmModeInvestigatePeriodUser>()
                                                                .eq(DmModeInvestigatePeriodUser::getUserId, userId)
                                                                .eq(DmModeInvestigatePeriodUser::getRoomId,
                                                                                byId.getRoomId())
                                                                .eq(DmModeInvestigatePeriodUser::getQuestId,
                                                                                byId.getQuestId())
                                                                .set(DmModeInvestigatePeriodUser::getIsInspect,
                                                                                StrUtil.isEmpty(record.getRemarks())
                                                                                                ? 1
                                                                                                : 2));
                        }

                } else if (StrUtil.isNotEmpty(byId.getInspectQuestId())) {
                        // Counts the records that still reference this inspection point.
                        int count = dmModeInvestigateRecordService.count(
                                        new LambdaQueryWrapper<DmModeInvestigateRecord>()
                                                        .eq(NewBaseDAO::getIsDeleted,
                                                                        0)
                                                        .eq(DmModeInvestigateRecord::getInspectQuestId,
                                                                        byId.getInspectQuestId()));

                        if (count == 0) {
                                dmModeInspectQuestUserService.update(
                                                new LambdaUpdateWrapper<DmModeInspectQuestUser>()
                                                                .eq(NewBaseDAO::getId,
                                                                                byId.getInspectQuestId())
                                                                .set(DmModeInspectQuestUser::getInspectTime, null)
                                                                .set(DmModeInspectQuestUser::getIsInspect, 0));
                        }
                }

                return ApiResp.respOK("");
        }

        /**
         * 查寝记录查询列表
         *
         * @return
         */
        @GetMapping("/investigate/record/list")
        public ApiResp<List<DmModeInvestigateRecord>> investigateRecordList(InvestigateRecordListDTO dto) {
                // Lists only the caller's own records. The filters mirror the manager list, but
                // the date range comes from startTime and endTime and there is no area filter.
                Page<DmModeInvestigateRecord> page = dto.pageObj();

                QueryWrapper<DmModeInvestigateRecord> wrapper = new QueryWrapper<DmModeInvestigateRecord>()
                                .eq("is_deleted", 0)
                                .eq("user_id", TokenParse.parse().getId())
                                .likeRight(StrUtil.isNotEmpty(dto.getDepartmentId()), "department_id",
                                                dto.getDepartmentId())
                                .eq(StrUtil.isNotEmpty(dto.getRoomId()), "room_id", dto.getRoomId())
                                .eq(StrUtil.isNotEmpty(dto.getSeverity()), "severity", dto.getSeverity());

                if (StrUtil.isNotEmpty(dto.getFloorId())) {
                        List<Integer> list = CollUtil.map(vDormService.list(
                                        new LambdaQueryWrapper<VDorm>()
                                                        .eq(VDorm::getFloorId, dto.getFloorId())),
                                        VDorm::getRoomId, true);

                        // When the floor has no rooms, the still-unfilled page object is returned
                        // as the empty answer.
                        if (CollUtil.isEmpty(list))
                                return ApiResp.respOK(page);

                        wrapper.in("room_id", list);
                }

                // The range applies only when both ends are given. SQL BETWEEN includes both
                // bounds.
                wrapper
                                .between(StrUtil.isNotEmpty(dto.getEndTime()) && StrUtil.isNotEmpty(dto.getStartTime()),
                                                "date", dto.getStartTime(), dto.getEndTime());

                if (StrUtil.isNotEmpty(dto.getLouId())) {
                        List<Integer> list = CollUtil.map(vDormService.list(
                                        new LambdaQueryWrapper<VDorm>()
                                                        .eq(VDorm::getLouId, dto.getLouId())),
                                        VDorm::getRoomId, true);

                        // Same empty-answer rule as the floor filter, for a building with no
                        // rooms.
                        if (CollUtil.isEmpty(list))
                                return ApiResp.respOK(page);

                        wrapper.in("room_id", list);
                }

                // The remaining optional filters are applied, and results are ordered newest id
                // first.
                wrapper
                                .eq(StrUtil.isNotEmpty(dto.getStatus()), "status", dto.getStatus())
                                .eq(StrUtil.isNotEmpty(dto.getIsReport()), "is_report", dto.getIsReport())
                                .orderByDesc("id");

                dmModeInvestigateRecordService.page(page, wrapper);

                return ApiResp.respOK(page);
        }

        /**
         * 获取宿舍地址
         *
         * @param dto
         * @return
         */
        @GetMapping("/dorm/path")
        public ApiResp<String> dormPath(@Valid IdDTO dto) {
                // The id is first looked up as a room id in the VDorm view. Only when no room
                // matches is it treated as an inspection point of type 2, the type inspectUserSave
                // gives points that have a floor. For example, building "3", floor "2", room "201"
                // yields "32层201房间".
                String path = "";
                // 宿舍搜索
                VDorm dorm = vDormService.getOne(
                                new QueryWrapper<VDorm>()
                                                .eq("is_deleted", 0)
                                                .eq("room_id", dto.getId())
                                                .last("limit 1"));

                if (ObjectUtil.isEmpty(dorm)) {
                        // 公寓搜索
                        DmModeInspectQuest one = dmModeInspectQuestService.getOne(
                                        new QueryWrapper<DmModeInspectQuest>()
                                                        .eq("is_deleted", 0)
                                                        .eq("id", dto.getId())
                                                        .eq("type", 2)
                                                        .last("limit 1"));
                        if (ObjectUtil.isEmpty(one)) {
                                throw new ApiException("房间编号不存在");
                        }

                        // An inspection point's path is its building name, floor name, the floor
                        // marker and its title.
                        path = one.getLouName() + one.getFloorName() + "层" + one.getTitle();
                }

                if (ObjectUtil.isNotEmpty(dorm)) {
                        path = dorm.getLouNo() + dorm.getFloorNo() + "层" + dorm.getRoomNo() + "房间";
                }

                return ApiResp.respOK(path);
        }

        /**
         * 查询学院和班级
         *
         * @param dto
         * @return
         */
        @GetMapping("/room/college")
        public ApiResp<ListLouVo> roomCollege(@Valid IdDTO dto) {
                // Resolves the college and class for a room id through the student mapper's
                // roomCollege query.
                ListLouVo college = dmModeStudentService.getBaseMapper().roomCollege(dto.getId());
                return ApiResp.respOK(college);
        }

        /**
         * 查寝记录获取一个
         *
         * @param dto
         * @return
         */
        @GetMapping("/investigate/record/getOne")
        public ApiResp<Map<String, Object>> investigateRecordGetOne(@Valid IdDTO dto) {
                // An unknown record id fails before any lookups.
                DmModeInvestigateRecord byId = dmModeInvestigateRecordService.getById(dto.getId());
                Validator.validateNotNull(byId, "编号有误");

                // The room assignment for the record's room, task and creator supplies isInspect,
                // or 0 when there is none.
                DmModeInvestigatePeriodUser periodUser = dmModeInvestigatePeriodUserService.getOne(
                                new LambdaQueryWrapper<DmModeInvestigatePeriodUser>()
                                                .eq(DmModeInvestigatePeriodUser::getRoomId,
                                                                byId.getRoomId())
                                                .eq(NewBaseDAO::getIsDeleted, 0)
                                                .eq(DmModeInvestigatePeriodUser::getQuestId, byId.getQuestId())
                                                .eq(DmModeInvestigatePeriodUser::getUserId, byId.getUserId())
                                                .last("limit 1"));

                // The record's inspection-point assignment supplies isInspectQuest and
                // inspectQuestId, with 0 and an empty id when it is missing.
                DmModeInspectQuestUser inspectQuestUser = dmModeInspectQuestUserService
                                .getById(byId.getInspectQuestId());

                // The record becomes a map so these status keys can be added beside its own fields
                // in one response object.
                Map<String, Object> map = BeanUtil.beanToMap(byId);
                map.put("isInspect", periodUser == null ? 0 : periodUser.getIsInspect());
                map.put("isInspectQuest", inspectQuestUser == null ? 0 : inspectQuestUser.getIsInspect());
                map.put("inspectQuestId", inspectQuestUser == null ? "" : inspectQuestUser.getId());

                // The room photo and remark are added only when the room exists, and null values
                // become empty strings.
                DmModeDormLouFloorRoom room = dmModeDormLouService
                                .getDmModeDormLouFloorService()
                                .getDmModeDormLouFloorRoomService()
                                .getById(byId.getRoomId());

                if (!ObjectUtil.isEmpty(room)) {
                        map.put("roomImg", room.getRoomImg() == null ? "" : room.getRoomImg());
                        map.put("roomRemark", room.getRoomRemark() == null ? "" : room.getRoomRemark());
                }

                return ApiResp.respOK(map);
        }

        /**
         * 查询房间住户
         *
         * @param dto
         * @return
         */
        @GetMapping("/list/room/member")
        public ApiResp<List<StudentVo>> listRoomMember(@Valid IdDTO dto) {
                // The dms and dmd aliases are those used by the student mapper's pageList query.
                QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();

                queryWrapper
                                .eq("dms.is_deleted", 0)
                                .eq("dmd.room_id", dto.getId());

                // A single page of size 1000 caps the number of residents returned, and only that
                // first page is read.
                Page<StudentVo> page = new Page<>();

                page.setSize(1000L);

                List<StudentVo> studentVos = dmModeStudentService.getBaseMapper()
                                .pageList(page, queryWrapper);

                return ApiResp.respOK(studentVos);
        }

        @GetMapping("/investigate/record/room/info")
        public ApiResp<List<Map<String, Object>>> investigateRecordRoomInfo(InvestigateRecordRoomInfoDTO dto) {

                // Returns the caller's records, filtered by inspection point id or, when that is
                // absent, by the task id passed as dto.id. A room id narrows either case.
                List<Map<String, Object>> list = new ArrayList<>();

                List<DmModeInvestigateRecord> recordList = dmModeInvestigateRecordService.list(
                                new LambdaQueryWrapper<DmModeInvestigateRecord>()
                                                .eq(StrUtil.isNotEmpty(dto.getInspectQuestId()),
                                                                DmModeInvestigateRecord::getInspectQuestId,
                                                                dto.getInspectQuestId())
                                                .eq(StrUtil.isNotEmpty(dto.getRoomId()),
                                                                DmModeInvestigateRecord::getRoomId,
                                                                dto.getRoomId())
                                                .eq(StrUtil.isEmpty(dto.getInspectQuestId()),
                                                                DmModeInvestigateRecord::getQuestId,
                                                                dto.getId())
                                                .eq(DmModeInvestigateRecord::getUserId, TokenParse.parse().getId())
                                                .eq(NewBaseDAO::getIsDeleted, 0));

                // Each record costs two extra lookups: its point assignment and its room.
                for (DmModeInvestigateRecord byId : recordList) {
                        if (byId == null) {
                                continue;
                        }

                        DmModeInspectQuestUser inspectQuestUser = dmModeInspectQuestUserService
                                        .getById(byId.getInspectQuestId());

                        Map<String, Object> map = BeanUtil.beanToMap(byId);

                        // isInspect is derived from the remarks: 1 without remarks, 2 with them,
                        // the same rule the delete handler uses.
                        if (StrUtil.isEmpty(byId.getRemarks())) {
                                map.put("isInspect", 1);
                        } else {
                                map.put("isInspect", 2);
                        }
                        map.put("isInspectQuest", inspectQuestUser == null ? 0
                                        : inspectQuestUser.getIsInspect());
                        map.put("inspectQuestId", inspectQuestUser == null ? "" : inspectQuestUser.getId());

                        DmModeDormLouFloorRoom room = dmModeDormLouService
                                        .getDmModeDormLouFloorService()
                                        .getDmModeDormLouFloorRoomService()
                                        .getById(byId.getRoomId());

                        if (!ObjectUtil.isEmpty(room)) {
                                map.put("roomImg", room.getRoomImg() == null ? "" : room.getRoomImg());
                                map.put("roomRemark", room.getRoomRemark() == null ? "" : room.getRoomRemark());
                        }

                        list.add(map);
                }
                return ApiResp.respOK(list);
        }

        /**
         * 查寝负责人
         *
         * @return
         */
        @GetMapping("/bedtime/duty")
        public ApiResp<List<InvestigateUserListVo>> bedtimeDuty() {
                TokenParse user = TokenParse.parse();

                String userId = user.getId();

                // The mapper's bedtimeDuty query runs for the token user only.
                return ApiResp.respOK(dmModeInvestigateRecordService.getBaseMapper()
                                .bedtimeDuty(userId));
        }

        /**
         * 查寝-楼
         *
         * @param dto
         * @return
         */
        @GetMapping("/check/building")
        public ApiResp<List<CheckBuildingVo>> checkBuilding(@Valid IdDTO dto) {
                String userId = TokenParse.parse().getId();

                // Lists the caller's buildings for the given id through the mapper's checkBuilding
                // query.
                return ApiResp
                                .respOK(dmModeInvestigateRecordService.getBaseMapper()
                                                .checkBuilding(userId, dto.getId()));
        }

        /**
         * 查寝-楼层
         *
         * @param dto
         * @return
         */
        @GetMapping("/check/floor")
        public ApiResp<Map<String, Object>> checkFloor(@Valid CheckDTO dto) {
                String userId = TokenParse.parse().getId();

                // Floors are queried for the caller, the building (dto.id) and the task
                // (periodId).
                List<CheckFloorVo> checkFloorVos = ((DmModeInvestigateRecordMapper) dmModeInvestigateRecordService
                                .getBaseMapper()).checkFloor(userId,
                                                dto.getId(),
                                                dto.getPeriodId());

                Map<String, Object> map = MapUtil.newHashMap();
                map.put("floor", checkFloorVos);

                // inspectCount is a boolean that is true when the caller has at least one
                // inspection-point assignment in this building for the task. It calls
                // getInspectQuestUser, which reads the same token.
                GetInspectQuestUserDTO userDTO = new GetInspectQuestUserDTO();
                userDTO.setLouId(dto.getId());
                userDTO.setQuestId(dto.getPeriodId());

                map.put("inspectCount", CollUtil.isNotEmpty(getInspectQuestUser(userDTO).getData()));

                return ApiResp.respOK(map);
        }

        /**
         * 查寝-房间
         *
         * @param dto
         * @return
         */
        @GetMapping("/check/room")
        public ApiResp<List<CheckRoomVo>> checkRoom(@Valid CheckDTO dto) {
                String userId = TokenParse.parse().getId();

                // Rooms are queried for the caller, building and task, the same three keys as the
                // floor query.
                return ApiResp.respOK(
                                dmModeInvestigateRecordService.getBaseMapper()
                                                .checkRoom(userId, dto.getId(),
                                                                dto.getPeriodId()));
        }

        /**
         * 学年编辑
         *
         * @param dto
         * @return
         */
        @PostMapping("/academic/year/save")
        public ApiResp<String> academicYearSave(@Valid @RequestBody AcademicYearSaveDTO dto) {
                // The start is moved to the beginning of its day and the end to the end of its day
                // before saving, so both the stored year and the overlap test cover whole days.
                dto.setStartTime(DateUtil.beginOfDay(DateUtil.parse(dto.getStartTime())).toString());
                dto.setEndTime(DateUtil.endOfDay(DateUtil.parse(dto.getEndTime())).toString());

                DmModeInvestigateAcademicYear copyProperties = BeanUtil.copyProperties(dto,
                                DmModeInvestigateAcademicYear.class);

                QueryWrapper<DmModeInvestigateAcademicYear> queryWrapper = new QueryWrapper<>();
                // Two ranges overlap when the existing start is on or before the new end and the
                // existing end is on or after the new start. Both bounds are inclusive, so a year
                // ending on the same day another begins counts as overlapping.
                queryWrapper
                                .eq("is_deleted", 0)
                                .and(query -> query.le("start_time", DateUtil.parseDateTime(dto.getEndTime()))
                                                .ge("end_time", DateUtil.parseDateTime(dto.getStartTime())))
                                .last("limit 1");

                DmModeInvestigateAcademicYear one = dmModeInvestigateAcademicYearService.getOne(queryWrapper);

                // A found overlap is rejected with code 121, unless the row found is the one being
                // edited (the same id).
                if ((one != null && StrUtil.isEmpty(dto.getId()))
                                || (StrUtil.isNotEmpty(dto.getId()) && one != null
                                                && !StrUtil.equals(one.getId(), dto.getId()))) {
                        return ApiResp.respCust(121, "时间范围内已存在学年");
                }

                dmModeInvestigateAcademicYearService.saveOrUpdate(copyProperties);

                return ApiResp.respOK("");

        }

        /**
         * 学年删除
         *
         * @param dto
         * @return
         */
        @PostMapping("/academic/year/del")
        public ApiResp<String> academicYearDel(@Valid @RequestBody IdDTO dto) {
                // Removes only the year row. Periods referring to it are left unchanged.
                dmModeInvestigateAcademicYearService.removeById(dto.getId());

                return ApiResp.respOK("");
        }

        /**
         * 学年列表
         *
         * @param dto
         * @return
         */
        @GetMapping("/academic/year/page")
        public ApiResp<List<DmModeInvestigateAcademicYear>> academicYearPage(PageDTO dto) {
                QueryWrapper<DmModeInvestigateAcademicYear> wrapper = new QueryWrapper<DmModeInvestigateAcademicYear>()
                                .eq("is_deleted", 0);

                // The keyword searches the name and ext columns.
                dto.likeColumns(wrapper, "name",
                                "ext");

                Page<DmModeInvestigateAcademicYear> page = dmModeInvestigateAcademicYearService.page(dto.pageObj(),
                                wrapper);

                return ApiResp.respOK(page);
        }

        /**
         * 查寝日期编辑
         *
         * @param dto
         * @return
         */
        @PostMapping("/period/save")
        public ApiResp<String> periodSave(@Valid @RequestBody PeriodSaveDTO dto) {
                // Only the end time is widened to the end of its day. The start time is stored as
                // parsed.
                dto.setEndTime(DateUtil.endOfDay(DateUtil.parse(dto.getEndTime())).toString());

                DmModeInvestigatePeriod copyProperties = BeanUtil.copyProperties(dto,
                                DmModeInvestigatePeriod.class);

                dmModeInvestigatePeriodService.saveOrUpdate(copyProperties);

                return ApiResp.respOK("");

        }

        /**
         * 查寝日期删除
         *
         * @param dto
         * @return
         */
        @PostMapping("/period/del")
        public ApiResp<String> periodDel(@Valid @RequestBody IdDTO dto) {
                // The period is removed at once. Its tasks and room assignments are removed on a
                // background thread, so they can still exist briefly after the response.
                dmModeInvestigatePeriodService.removeById(dto.getId());

                ThreadUtil.execute(() -> {
                        dmModeInvestigatePeriodQuestService
                                        .remove(
                                                        new LambdaQueryWrapper<DmModeInvestigatePeriodQuest>()
                                                                        .eq(DmModeInvestigatePeriodQuest::getPeriodId,
                                                                                        dto.getId()));

                        dmModeInvestigatePeriodUserService.remove(
                                        new LambdaQueryWrapper<DmModeInvestigatePeriodUser>()
                                                        .eq(DmModeInvestigatePeriodUser::getPeriodId,
                                                                        dto.getId()));
                });

                return ApiResp.respOK("");
        }

        /**
         * 查寝日期列表
         *
         * @param dto
         * @return
         */
        @GetMapping("/period/page")
        public ApiResp<List<DmModeInvestigatePeriod>> periodPage(PageDTO dto) {

                // The "p." prefix on every column matches the alias in pageYearRx's query.
                QueryWrapper<DmModeInvestigatePeriod> wrapper = new QueryWrapper<DmModeInvestigatePeriod>()
                                .eq("p.is_deleted", 0);

                dto.likeColumns(wrapper, "p.name",
                                "p.extd");

                Page<DmModeInvestigatePeriod> page = dmModeInvestigatePeriodMapper
                                .pageYearRx(dto.pageObj(), wrapper);

                return ApiResp.respOK(page);
        }

        /**
         * 查寝任务编辑
         *
         * @param dto
         * @return
         */
        @PostMapping("/period/quest/save")
        public ApiResp<String> periodQuestSave(@Valid @RequestBody PeriodQuestSaveDTO dto) {

                // The task is saved first so its generated id can key the assignment rows. The
                // userLou JSON is filled in and written by a second update.
                DmModeInvestigatePeriodQuest quest = new DmModeInvestigatePeriodQuest();
                quest.setPeriodId(dto.getPeriodId());
                quest.setName(dto.getName());
                quest.setStartTime(DateUtil.parse(dto.getStartTime()));
                quest.setEndTime(DateUtil.parse(dto.getEndTime()));
                quest.setRemark(dto.getRemark());
                dmModeInvestigatePeriodQuestService.save(quest);

                // * 记录人员与楼栋分配，存入任务的userLou字段
                List<Map<String, Object>> saveDTOList = CollUtil.newArrayList();
                // * 如果未传入宿管员
                if (CollUtil.isEmpty(dto.getUserLouList())) {
                        // * 查询全部人
                        ManagerListDTO listDTO = new ManagerListDTO();
                        // With no assignments given, every manager is assigned to all of their
                        // buildings. A length of "999999" is passed so the manager list returns
                        // them in one page.
                        listDTO.setLength("999999");
                        // * 查询所有管理员
                        List<ManagerListVo> records = managerRoleService.managerList(listDTO).getRecords();

                        // userLou is rebuilt from the managers and set on the DTO, so the
                        // background step reads the same assignments that go into the stored JSON.
                        List<PeriodQuestSaveDTO.UserLou> userLou = CollUtil
                                        .newArrayList();

                        records.forEach(e -> {
                                PeriodQuestSaveDTO.UserLou lou = new PeriodQuestSaveDTO.UserLou();
                                lou.setUserId(e.getId().toString());

                                // Building ids are read from the "id" key of each manager's louIds
                                // maps and converted to strings. Null results are dropped.
                                lou.setLouId(CollUtil.map(e.getLouIds(),
                                                louItem -> String.valueOf(louItem.get("id")),true));

                                userLou.add(lou);

                                // Each entry has the shape
                                // {"user":{"userId","userName"},"lou":[{"louId","louDong"}]}.
                                // periodQuestUpdate, louQuestDel and louQuestSave all read this
                                // shape.
                                Map<String, Object> map = MapUtil.newHashMap();

                                Map<String, Object> userMap = MapUtil.newHashMap();

                                userMap.put("userId", e.getId());
                                userMap.put("userName", e.getNickName());

                                map.put("user", userMap);

                                List<Map<String, Object>> louMapList = new ArrayList<>();

                                for (Map<String, Object> louObject : e.getLouIds()) {
                                        Map<String, Object> louMap = MapUtil.newHashMap();
                                        louMap.put("louId", louObject.get("id"));
                                        louMap.put("louDong", louObject.get("louDong"));

                                        louMapList.add(louMap);
                                }

                                map.put("lou", louMapList);

                                saveDTOList.add(map);

                        });

                        dto.setUserLouList(userLou);
                } else {
                        // * 宿管员已选择
                        dto.getUserLouList().forEach(e -> {
                                // Selected managers that cannot be found get no JSON entry.
                                // Buildings that cannot be found are left out of an entry's lou
                                // list.
                                Manager manager = managerRoleService.getManagerMapper().selectById(e.getUserId());
                                if (manager == null) {
                                        return;
                                }

                                Map<String, Object> userMap = MapUtil.newHashMap();

                                Map<String, Object> map = MapUtil.newHashMap();

                                userMap.put("userId", manager.getId());
                                userMap.put("userName", manager.getNickName());

                                map.put("user", userMap);

                                List<Map<String, Object>> louMapList = new ArrayList<>();
                                for (String louId : e.getLouId()) {
                                        DmModeDormLou byId = dmModeDormLouService.getById(louId);

                                        if (ObjectUtil.isEmpty(byId)) {
                                                continue;
                                        }

                                        Map<String, Object> louMap = MapUtil.newHashMap();
                                        louMap.put("louId", byId.getId());
                                        louMap.put("louDong", byId.getLouDong());

                                        louMapList.add(louMap);
                                }

                                map.put("lou", louMapList);

                                saveDTOList.add(map);
                        });
                }

                // * 更新任务的人员楼栋内容
                quest.setUserLou(JSONUtil.toJsonStr(saveDTOList));
                // The complete array is stored on the task in one update.
                dmModeInvestigatePeriodQuestService.updateById(quest);

                // The assignment rows are created on a background thread. For each entry with
                // buildings, every non-deleted inspection point in those buildings gets a point
                // assignment, and every room in them gets a room assignment with isInspect 0.
                ThreadUtil.execute(() -> {

                        dto.getUserLouList().forEach(userLou -> {
                                if (CollUtil.isEmpty(userLou.getLouId()))
                                        return;

                                // groupBy on room id leaves one VDorm row per room, so each room
                                // is assigned once per manager.
                                List<VDorm> list = vDormService.list(
                                                new LambdaQueryWrapper<VDorm>()
                                                                .in(VDorm::getLouId, userLou.getLouId())
                                                                .groupBy(VDorm::getRoomId));

                                List<DmModeInspectQuest> questList = dmModeInspectQuestService.list(
                                                new LambdaQueryWrapper<DmModeInspectQuest>()
                                                                .in(DmModeInspectQuest::getLouId, userLou.getLouId())
                                                                .eq(NewBaseDAO::getIsDeleted, 0));

                                questList.forEach(e -> {
                                        DmModeInspectQuestUser dmModeInspectQuestUser = new DmModeInspectQuestUser();
                                        dmModeInspectQuestUser.setQuestId(quest.getId());
                                        dmModeInspectQuestUser.setPeriodId(quest.getPeriodId());
                                        dmModeInspectQuestUser.setUserId(userLou.getUserId());
                                        dmModeInspectQuestUser.setInspectId(e.getId());

                                        dmModeInspectQuestUserService.save(dmModeInspectQuestUser);
                                });

                                // All rooms for one manager go into this list and are inserted
                                // with a single saveBatch call.
                                List<DmModeInvestigatePeriodUser> userList = new ArrayList<>(100000);

                                list.forEach(e -> {
                                        DmModeInvestigatePeriodUser dmModeInvestigatePeriodUser = new DmModeInvestigatePeriodUser();

                                        dmModeInvestigatePeriodUser.setPeriodId(dto.getPeriodId());
                                        dmModeInvestigatePeriodUser.setQuestId(quest.getId());
                                        dmModeInvestigatePeriodUser.setUserId(userLou.getUserId());
                                        dmModeInvestigatePeriodUser.setRoomId(Convert.toStr(e.getRoomId()));
                                        dmModeInvestigatePeriodUser.setIsInspect(0);

                                        userList.add(dmModeInvestigatePeriodUser);
                                });

                                dmModeInvestigatePeriodUserService.saveBatch(userList);
                        });
                });

                return ApiResp.respOK("");
        }

        /**
         * 查寝任务更新楼栋
         *
         * @param dto
         * @return
         */
        @PostMapping("/period/quest/update")
        @TokenIgnore
        public ApiResp<String> periodQuestUpdate(@Valid @RequestBody IdDTO dto) {
                // Re-reads the task's stored assignments and adds point assignments for inspection
                // points created in those buildings during the last seven days.
                DmModeInvestigatePeriodQuest periodQuest = dmModeInvestigatePeriodQuestService.getById(dto.getId());
                Validator.validateNotNull(periodQuest, "编号有误");

                List<PeriodQuestSaveDTO.UserLou> userLouList = new ArrayList<>();

                // A task with no stored JSON has nothing to apply.
                if (StrUtil.isEmpty(periodQuest.getUserLou())) {
                        return ApiResp.respOK("");
                }

                List<Object> list = JSONUtil.toList(periodQuest.getUserLou(), Object.class);
                for (Object o1 : list) {
                        JSONObject object = JSONUtil.parseObj(o1);

                        PeriodQuestSaveDTO.UserLou userLou = new PeriodQuestSaveDTO.UserLou();

                        // The lou entries are parsed as objects, and their louId values become the
                        // building list. Entries without buildings are skipped.
                        List<JSONObject> objectList = JSONUtil.toList(object.getStr("lou"), JSONObject.class);

                        List<String> map = CollUtil.map(objectList, e -> {
                                return e.getStr("louId");
                        }, true);

                        if (CollUtil.isEmpty(map)) {
                                continue;
                        }
                        userLou.setLouId(map);

                        // The user id is read as a string from the nested user object.
                        userLou.setUserId(JSONUtil.parseObj(object.getStr("user")).getStr("userId"));

                        userLouList.add(userLou);
                }

                ThreadUtil.execute(() -> {

                        userLouList.forEach(userLou -> {
                                // Only non-deleted points in the manager's buildings whose
                                // create_time falls within seven days before now are considered.
                                List<DmModeInspectQuest> questList = dmModeInspectQuestService.list(
                                                new LambdaQueryWrapper<DmModeInspectQuest>()
                                                                .in(DmModeInspectQuest::getLouId, userLou.getLouId())
                                                                .between(NewBaseDAO::getCreateTime,
                                                                                DateUtil.offsetDay(DateUtil.date(), -7),
                                                                                DateUtil.date())
                                                                .eq(NewBaseDAO::getIsDeleted, 0));

                                questList.forEach(e -> {
                                        // An existing assignment for the same task, period, user
                                        // and point is reused, so running this again updates rows
                                        // instead of duplicating them.
                                        DmModeInspectQuestUser dmModeInspectQuestUser = dmModeInspectQuestUserService
                                                        .getOne(new LambdaQueryWrapper<DmModeInspectQuestUser>()
                                                                        .eq(DmModeInspectQuestUser::getQuestId,
                                                                                        periodQuest.getId())
                                                                        .eq(DmModeInspectQuestUser::getPeriodId,
                                                                                        periodQuest.getPeriodId())
                                                                        .eq(DmModeInspectQuestUser::getUserId,
                                                                                        userLou.getUserId())
                                                                        .eq(DmModeInspectQuestUser::getInspectId,
                                                                                        e.getId())
                                                                        .last("limit 1"));

                                        if (dmModeInspectQuestUser == null)
                                                dmModeInspectQuestUser = new DmModeInspectQuestUser();

                                        dmModeInspectQuestUser.setQuestId(periodQuest.getId());
                                        dmModeInspectQuestUser.setPeriodId(periodQuest.getPeriodId());
                                        dmModeInspectQuestUser.setUserId(userLou.getUserId());
                                        dmModeInspectQuestUser.setInspectId(e.getId());

                                        dmModeInspectQuestUserService.saveOrUpdate(dmModeInspectQuestUser);
                                });

                        });
                });

                return ApiResp.respOK("");
        }

        /**
         * 查寝任务删除
         *
         * @param dto
         * @return
         */
        @PostMapping("/period/quest/del")
        public ApiResp<String> periodQuestDel(@Valid @RequestBody IdDTO dto) {
                // The task is removed now. Its room assignments are removed afterwards on a
                // background thread.
                dmModeInvestigatePeriodQuestService.removeById(dto.getId());

                ThreadUtil.execute(
                                () -> dmModeInvestigatePeriodUserService.remove(
                                                new LambdaQueryWrapper<DmModeInvestigatePeriodUser>()
                                                                .eq(DmModeInvestigatePeriodUser::getQuestId,
                                                                                dto.getId())));

                return ApiResp.respOK("");
        }

        /**
         * 查寝任务列表
         *
         * @param dto
         * @return
         */
        @GetMapping("/period/quest/page")
        @TokenIgnore
        public ApiResp<List<DmModeInvestigatePeriodQuest>> periodQuestPage(IdStateDTO dto) {

                // Lists the non-deleted tasks of the period given as dto.id.
                Page<DmModeInvestigatePeriodQuest> page = dmModeInvestigatePeriodQuestService.page(dto.pageObj(),
                                new LambdaQueryWrapper<DmModeInvestigatePeriodQuest>()
                                                .eq(NewBaseDAO::getIsDeleted, 0)
                                                .eq(DmModeInvestigatePeriodQuest::getPeriodId,
                                                                dto.getId()));

                return ApiResp.respOK(page);
        }

        /**
         * 删除楼栋记录
         *
         * @param dto
         * @return
         */
        @PostMapping("/lou/quest/del")
        public ApiResp<String> louQuestDel(@Valid @RequestBody LouQuestDTO dto) {
                // id查询任务
                DmModeInvestigatePeriodQuest byId = dmModeInvestigatePeriodQuestService.getById(dto.getQuestId());
                // An unknown task id fails. After that, all of the user's room assignments for the
                // task are removed before the JSON is edited.
                Validator.validateNotNull(byId, "任务id有误");

                // 按人员和任务删除房间分配
                dmModeInvestigatePeriodUserService.remove(
                                new LambdaQueryWrapper<DmModeInvestigatePeriodUser>()
                                                .eq(DmModeInvestigatePeriodUser::getUserId, dto.getUserId())
                                                .eq(DmModeInvestigatePeriodUser::getQuestId, dto.getQuestId()));

                // 修改lou字段
                JSONArray array = JSONUtil.parseArray(byId.getUserLou());

                // Entries are matched by comparing the nested user's userId, read as an Integer,
                // with the DTO's string user id.
                for (int i = 0; i < array.size(); i++) {
                        JSONObject object = JSONUtil.parseObj(array.get(i));
                        // 人员id
                        Integer userId = (Integer) JSONUtil.parseObj(object.get("user")).get("userId");
                        if (StrUtil.equals(userId.toString(),dto.getUserId()))
                                array.remove(i);

                }

                // The edited array is written back to the task's userLou column.
                byId.setUserLou(array.toString());

                dmModeInvestigatePeriodQuestService.updateById(byId);

                return ApiResp.respOK("");
        }

        /**
         * 查寝任务楼栋添加和修改
         *
         * @param dto
         * @return
         */
        @PostMapping("/lou/quest/save")
        public ApiResp<String> louQuestSave(@Valid @RequestBody LouQuestDTO dto) {
                // At least one building and an isNew flag are required, and both the task and the
                // manager must exist.
                Validator.validateFalse(CollUtil.isEmpty(dto.getLouId()), "请选择楼幢");
                Validator.validateNotNull(dto.getIsNew(), "请选择人员类型");

                DmModeInvestigatePeriodQuest quest = dmModeInvestigatePeriodQuestService.getById(dto.getQuestId());
                Validator.validateNotNull(quest, "任务id有误");

                Manager manager = managerRoleService.getManagerMapper().selectById(dto.getUserId());
                Validator.validateNotNull(manager, "用户id有误");

                // The task's userLou JSON is edited in memory and saved below, after the point
                // assignments.
                JSONArray array = JSONUtil.parseArray(quest.getUserLou());

                // isNew 1 appends a new entry for the manager with the given buildings. Any other
                // value adds the buildings to the existing entry whose userId matches. Buildings
                // that cannot be found are skipped in both cases.
                if (dto.getIsNew() == 1) {
                        Map<String, Object> userMap = MapUtil.newHashMap();
                        userMap.put("userId", manager.getId());
                        userMap.put("userName", manager.getNickName());
                        Map<String, Object> map = MapUtil.newHashMap();
                        map.put("user", userMap);

                        List<Map<String, Object>> louMapList = new ArrayList<>();
                        dto.getLouId().forEach(louId -> {
                                DmModeDormLou byId = dmModeDormLouService.getById(louId);

                                if (ObjectUtil.isEmpty(byId)) {
                                        return;
                                }

                                Map<String, Object> louMap = MapUtil.newHashMap();
                                louMap.put("louId", byId.getId());
                                louMap.put("louDong", byId.getLouDong());

                                louMapList.add(louMap);
                        });

                        map.put("lou", louMapList);

                        // data添加数据
                        array.add(map);
                } else {
                        // 修改
                        List<JSONObject> list = JSONUtil.toList(array, JSONObject.class);

                        list.forEach(o -> {
                                // 找到userId
                                Integer userId = (Integer) JSONUtil.parseObj(o.get("user")).get("userId");
                                if (!StrUtil.equals(userId.toString(),dto.getUserId()))
                                        return;

                                // The entry's current lou array is kept, and the new buildings are
                                // appended to it.
                                JSONArray lou = JSONUtil.parseArray(o.getStr("lou"));

                                dto.getLouId().forEach(louId -> {

                                        DmModeDormLou byId = dmModeDormLouService.getById(louId);

                                        if (ObjectUtil.isEmpty(byId)) {
                                                return;
                                        }

                                        Map<String, Object> louMap = MapUtil.newHashMap();
                                        louMap.put("louId", byId.getId());
                                        louMap.put("louDong", byId.getLouDong());

                                        lou.add(louMap);

                                });

                                o.set("lou", lou);
                        });

                }

                // Every non-deleted inspection point in the given buildings gets a new assignment
                // for this user and task, saved one at a time.
                List<DmModeInspectQuest> questList = dmModeInspectQuestService.list(
                                new LambdaQueryWrapper<DmModeInspectQuest>()
                                                .in(DmModeInspectQuest::getLouId, dto.getLouId())
                                                .eq(NewBaseDAO::getIsDeleted, 0));

                questList.forEach(e -> {
                        DmModeInspectQuestUser dmModeInspectQuestUser = new DmModeInspectQuestUser();
                        dmModeInspectQuestUser.setQuestId(quest.getId());
                        dmModeInspectQuestUser.setPeriodId(quest.getPeriodId());
                        dmModeInspectQuestUser.setUserId(dto.getUserId());
                        dmModeInspectQuestUser.setInspectId(e.getId());

                        dmModeInspectQuestUserService.save(dmModeInspectQuestUser);
                });

                quest.setUserLou(array.toString());

                dmModeInvestigatePeriodQuestService.updateById(quest);

                // One room assignment is built for each distinct room in the buildings. They are
                // built here but inserted on a background thread.
                List<VDorm> list = vDormService.list(
                                new LambdaQueryWrapper<VDorm>()
                                                .in(VDorm::getLouId, dto.getLouId())
                                                .groupBy(VDorm::getRoomId));

                List<DmModeInvestigatePeriodUser> userList = new ArrayList<>();

                list.forEach(e -> {
                        DmModeInvestigatePeriodUser dmModeInvestigatePeriodUser = new DmModeInvestigatePeriodUser();

                        dmModeInvestigatePeriodUser.setQuestId(quest.getId());
                        dmModeInvestigatePeriodUser.setPeriodId(quest.getPeriodId());
                        dmModeInvestigatePeriodUser.setUserId(dto.getUserId());
                        dmModeInvestigatePeriodUser.setRoomId(Convert.toStr((e.getRoomId())));

                        userList.add(dmModeInvestigatePeriodUser);
                });

                ThreadUtil.execute(() -> {
                        dmModeInvestigatePeriodUserService.saveBatch(userList);
                });

                return ApiResp.respOK("");
        }

        /**
         * 查寝任务导出记录
         *
         * @param dto
         * @return
         */
        @GetMapping("/export/records/page")
        public ApiResp<List<DmModeExportRecords>> exportRecordsPage(PageDTO dto) {
                // Export records, newest first. Type and path are filled in by the export thread
                // once its file is written.
                Page<DmModeExportRecords> page = dmModeExportRecordsService.page(dto.pageObj(),
                                new LambdaQueryWrapper<DmModeExportRecords>()
                                                .eq(NewBaseDAO::getIsDeleted, 0)
                                                .orderByDesc(NewBaseDAO::getId));

                return ApiResp.respOK(page);

        }

        /**
         * 查寝点分页列表
         *
         * @param dto
         * @return
         */
        @GetMapping("/inspect/quest/page")
        public ApiResp<List<DmModeInspectQuest>> inspectQuestPage(InspectQuestPageDTO dto) {
                // Building and floor filters apply only when given, and the keyword searches the
                // title and remark columns.
                QueryWrapper<DmModeInspectQuest> wrapper = new QueryWrapper<DmModeInspectQuest>()
                                .eq("is_deleted", 0)
                                .eq(StrUtil.isNotEmpty(dto.getLouId()), "lou_id", dto.getLouId())
                                .eq(StrUtil.isNotEmpty(dto.getFloorId()), "floor_id",
                                                dto.getFloorId());

                dto.likeColumns(wrapper, "title",
                                "remark");

                Page<DmModeInspectQuest> page = dmModeInspectQuestService.page(dto.pageObj(), wrapper);

                return ApiResp.respOK(page);
        }

        /**
         * 查寝点删除
         *
         * @param dto
         * @return
         */
        @PostMapping("/inspect/quest/del")
        public ApiResp<String> inspectQuestDel(@Valid @RequestBody IdDTO dto) {
                // Removes the inspection point by id. Assignments that reference it are not
                // removed here.
                dmModeInspectQuestService.removeById(dto.getId());

                return ApiResp.respOK("");
        }

        /**
         * 查寝点编辑
         *
         * @param dto
         * @return
         */
        @PostMapping("/inspect/quest/edit")
        public ApiResp<String> inspectQuestEdit(@RequestBody DmModeInspectQuest dto) {
                // Title, building and type are required. saveOrUpdate then inserts or updates
                // depending on whether an id was sent.
                Validator.validateNotEmpty(dto.getTitle(), "请输入标题");
                Validator.validateNotNull(dto.getLouId(), "需要楼id");
                Validator.validateNotNull(dto.getType(), "需要类型");

                DmModeInspectQuest quest = BeanUtil.copyProperties(dto, DmModeInspectQuest.class);

                dmModeInspectQuestService.saveOrUpdate(quest);

                return ApiResp.respOK("");
        }

        /**
         * 查寝点列表
         *
         * @param dto
         * @return
         */
        @GetMapping("/get/inspect/quest/user")
        public ApiResp<List<GetInspectQuestUserVo>> getInspectQuestUser(
                        @Valid GetInspectQuestUserDTO dto) {
                // dmiq (points) and dmiqu (assignments) are the aliases of the mapper's joined
                // query. The token user, task and building must match, floor and type are
                // optional, and grouping by assignment id gives one row per assignment.
                QueryWrapper<DmModeInspectQuestUser> wrapper = new QueryWrapper<DmModeInspectQuestUser>()
                                .eq(" dmiq.is_deleted", 0)
                                .eq(" dmiqu.is_deleted", 0)
                                .eq("dmiqu.quest_id", dto.getQuestId())
                                .eq("dmiq.lou_id", dto.getLouId())
                                .eq("dmiqu.user_id", TokenParse.parse().getId())
                                .eq(StrUtil.isNotEmpty(dto.getFloorId()), "dmiq.floor_id", dto.getFloorId())
                                .eq(dto.getType() != null, "dmiq.type", dto.getType())
                                .groupBy("dmiqu.id");

                List<GetInspectQuestUserVo> list = ((DmModeInspectQuestUserMapper) dmModeInspectQuestUserService
                                .getBaseMapper())
                                .getInspectQuestUser(wrapper);

                return ApiResp.respOK(list);
        }

        /**
         * 查寝后台---模板编辑
         *
         * @param dmModeInspectQuestTemplate
         * @return
         */
        @PostMapping("/inspect/quest/template/edit")
        public ApiResp<String> templateEdit(@RequestBody DmModeInspectQuestTemplate dmModeInspectQuestTemplate) {
                dmModeInspectQuestTemplateService.saveOrUpdate(dmModeInspectQuestTemplate);

                return ApiResp.respOK("");
        }

        /**
         * 查寝后台---模板删除
         *
         * @param dto
         * @return
         */
        @PostMapping("/inspect/quest/template/del")
        public ApiResp<String> templateDel(@RequestBody IdDTO dto) {
                // The template and all of its date rules are removed together.
                dmModeInspectQuestTemplateService.removeById(dto.getId());

                dmModeInspectQuestTemplateDateService
                                .remove(new LambdaQueryWrapper<DmModeInspectQuestTemplateDate>()
                                                .eq(DmModeInspectQuestTemplateDate::getTemplateId, dto.getId()));

                return ApiResp.respOK("");
        }

        /**
         * 查寝后台---模板列表
         *
         * @param dto
         * @return
         */
        @GetMapping("/inspect/quest/template/list")
        public ApiResp<List<DmModeInspectQuestTemplate>> templateList(PageDTO dto) {
                QueryWrapper<DmModeInspectQuestTemplate> wrapper = new QueryWrapper<DmModeInspectQuestTemplate>()
                                .eq("is_deleted", 0);

                dto.likeColumns(wrapper, "title");

                Page<DmModeInspectQuestTemplate> page = dmModeInspectQuestTemplateService.page(dto.pageObj(), wrapper);

                return ApiResp.respOK(page);
        }

        /**
         * 查寝后台---查寝规则设置
         *
         * @param dto
         * @return
         */
        @GetMapping("/inspect/quest/template/date/list")
        public ApiResp<List<TemplateDateListVo>> templateDateList(PageDTO dto) {

                QueryWrapper<DmModeInspectQuestTemplateDate> wrapper = new QueryWrapper<DmModeInspectQuestTemplateDate>()
                                .eq("dmiqtd.is_deleted", 0);

                // The keyword searches the rule name through the dmiqtd alias of the mapper's
                // query.
                dto.likeColumns(wrapper, "dmiqtd.name");

                Page<TemplateDateListVo> templateDatePage = ((DmModeInspectQuestTemplateDateMapper) dmModeInspectQuestTemplateDateService
                                .getBaseMapper())
                                .templateDateList(dto.pageObj(), wrapper);

                // userIds is a comma-separated string. Each row's ids are looked up with one query
                // per row, deleted accounts are dropped, and the nick names are joined with
                // commas. For example, "3,7" with both accounts present gives their two nick names
                // separated by a comma.
                templateDatePage.getRecords().forEach(
                                e -> {
                                        e.setUserName(CollUtil.join(
                                                        CollUtil.map(
                                                                        authManagerService.list(
                                                                                        new QueryWrapper<AuthManager>()
                                                                                                        .eq("is_deleted",
                                                                                                                        0)
                                                                                                        .in("id",
                                                                                                                        StrUtil
                                                                                                                                        .split(e.getUserIds(),
                                                                                                                                                        ","))),
                                                                        AuthManager::getNickName,true),
                                                        ","));
                                });

                return ApiResp.respOK(templateDatePage);
        }

        /**
         * 查寝后台---编辑查寝规则
         *
         * @param dto
         * @return
         */
        @PostMapping("/inspect/quest/template/date/edit")
        public ApiResp<String> templateDateList(@Valid @RequestBody TemplateDateEditDTO dto) {
                DmModeInspectQuestTemplateDate date = BeanUtil.copyProperties(dto,
                                DmModeInspectQuestTemplateDate.class);
                // The id list is stored joined with commas, the form the rule list endpoint splits
                // again.
                date.setUserIds(CollUtil.join(dto.getUserIds(), ","));

                dmModeInspectQuestTemplateDateService.saveOrUpdate(date);

                return ApiResp.respOK("");
        }

        /**
         * 每日任务列表 查寝任务
         *
         * @return
         */
        @GetMapping("/get/daily/task")
        public ApiResp<List<DailyTaskVo>> dailyTask(String date) {
                // Daily tasks are the caller's point assignments that have no period. likeRight on
                // create_time matches every row whose timestamp starts with the given text, so a
                // yyyy-MM-dd value covers that whole day.
                QueryWrapper<DmModeInspectQuestUser> wrapper = new QueryWrapper<DmModeInspectQuestUser>()
                                .eq("dmiqu.is_deleted", 0)
                                .isNull("dmiqu.period_id")
                                .eq("dmiqu.user_id", TokenParse.parse().getId())
                                .likeRight("dmiqu.create_time", date);

                List<DailyTaskVo> list = dmModeInspectQuestUserService.getBaseMapper()
                                .dailyTaskList(wrapper);

                return ApiResp.respOK(list);
        }

        /**
         * 新增查寝点
         *
         * @param dto
         * @return
         */
        @PostMapping("/inspect/user/save")
        @Transactional
        public ApiResp<String> inspectUserSave(@Valid @RequestBody InspectUserSaveDTO dto) {
                // The task must exist, because its period id is copied into the new assignment.
                DmModeInvestigatePeriodQuest investigatePeriod = dmModeInvestigatePeriodQuestService
                                .getById(dto.getQuestId());
                Validator.validateNotNull(investigatePeriod, "任务id有误");

                DmModeInspectQuest quest = new DmModeInspectQuest();

                quest.setTitle(dto.getTitle());
                quest.setLouId(dto.getLouId());
                quest.setLouName(dto.getLouName());
                quest.setFloorId(dto.getFloorId());
                quest.setFloorName(dto.getFloorName());
                quest.setRemark("手机查寝新增查寝点");
                // Type 1 is used when no floor is given and type 2 when a floor is given. dormPath
                // resolves ids of type 2 points.
                quest.setType(dto.getFloorId() == null ? 1 : 2);

                // The point is saved first so its generated id can key the assignment lookup and
                // the insert below.
                dmModeInspectQuestService.save(quest);

                // Looks for an existing non-deleted assignment of the caller to this point in this
                // task and period. A match is rejected as a duplicate.
                DmModeInspectQuestUser user = dmModeInspectQuestUserService.getOne(
                                new LambdaQueryWrapper<DmModeInspectQuestUser>()
                                                .eq(NewBaseDAO::getIsDeleted, 0)
                                                .eq(DmModeInspectQuestUser::getPeriodId, investigatePeriod.getPeriodId())
                                                .eq(DmModeInspectQuestUser::getInspectId, quest.getId())
                                                .eq(DmModeInspectQuestUser::getUserId,
                                                                TokenParse.parse().getId())
                                                .eq(DmModeInspectQuestUser::getQuestId, dto.getQuestId()));

                if (user == null) {
                        // The new assignment starts as not inspected (0). Both inserts run inside
                        // this method's @Transactional boundary.
                        user = new DmModeInspectQuestUser();
                        user.setQuestId(dto.getQuestId());
                        user.setPeriodId(investigatePeriod.getPeriodId());
                        user.setUserId(TokenParse.parse().getId());
                        user.setInspectId(quest.getId());
                        user.setIsInspect(0);

                        dmModeInspectQuestUserService.save(user);
                } else {
                        throw new ApiException("重复添加");
                }

                return ApiResp.respOK("");
        }
}
