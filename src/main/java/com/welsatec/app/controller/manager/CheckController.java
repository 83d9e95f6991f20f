/*
 * Serves the /check endpoints for check-in records and dorm-change records. inHistoryPage builds a
 * filtered, grouped query and fills a page through the check-in mapper, and the export endpoint
 * reuses it with a very large page length before handing the rows to the service that writes the
 * response. cardDownload gathers the occupants of one dorm-change record's dorm, fills a
 * placeholder map and renders a docx template chosen by the occupant count. Import, batch
 * download, rollback and explanation calls go straight to services, and syncDocument starts its
 * work on a background thread.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeStudentCheckInMapper;
import com.welsatec.app.mapper.DmStudentDormChangeMapper;
import com.welsatec.app.pojos.dao.DmModeStudentCheckIn;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dto.FileDTO;
import com.welsatec.app.pojos.dto.TypeDTO;
import com.welsatec.app.pojos.vo.CardDownloadReturnVO;
import com.welsatec.app.pojos.vo.InquireExplainVo;
import com.welsatec.app.pojos.vo.check.CheckInVo;
import com.welsatec.app.pojos.vo.room.CardDownloadVo;
import com.welsatec.app.service.DmModeSchoolCampusCollegeService;
import com.welsatec.app.service.DmModeStudentCheckInService;
import com.welsatec.app.service.DmStudentDormChangeService;
import com.welsatec.app.utils.TemplateUtil;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 公寓管理系统管理端代码
 * 校验控制类
 */
@RestController
@RequestMapping("/check")
public class CheckController {
    /**
     * Handles listing, export, status import and document sync for check-in records.
     */
    @Resource
    DmModeStudentCheckInService checkInService;

    @Resource
    DmStudentDormChangeService dmStudentDormChangeService;

    @Resource
    DmModeSchoolCampusCollegeService dmModeSchoolCampusCollegeService;

    /**
     * 校验记录列表
     */
    @GetMapping("/inHistoryPage")
    public ApiResp<List<CheckInVo>> inHistoryPage(TypeDTO dto) {
        // Each optional condition is added only when its DTO field is non-empty. The ch, lou, dms
        // and dmd prefixes are table aliases, so they must exist in the SQL that pageList runs.
        QueryWrapper<DmModeStudentCheckIn> queryWrapper = new QueryWrapper<DmModeStudentCheckIn>()
                .eq("ch.is_deleted", 0)
                //楼栋id
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "lou.id", dto.getLouId())
                //状态
                .eq(StrUtil.isNotEmpty(dto.getStatus()), "ch.status", dto.getStatus())
                //学生相关
                .eq("dms.is_deleted", 0)
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "lou.area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getUserType()), "dms.type", dto.getUserType())
                //学院
                .eq(StrUtil.isNotEmpty(dto.getCollegeId()), "dms.college_id", dto.getCollegeId())
                .eq("dmd.is_deleted", 0)
                .between(StrUtil.isNotEmpty(dto.getStartTime()) && StrUtil.isNotEmpty(dto.getEndTime()), "ch.create_time", dto.getStartTime(), dto.getEndTime())
                .eq(StrUtil.isNotEmpty(dto.getType()), "ch.type", dto.getType())
                .eq(StrUtil.isNotEmpty(dto.getProcessId()), "ch.process_id", dto.getProcessId())
                .groupBy("ch.id")
                .orderByDesc("ch.id");
        // likeColumns gets the same wrapper, so the conditions it adds are combined with the
        // filters above.
        dto.likeColumns(queryWrapper, "dms.name", "dms.student_number", "dmscc.name", "dmscs.name", "ch.remark", "dms.passport_number");
        // pageList's return value is ignored, and the records come back through this page object,
        // which is passed in and then returned.
        Page<CheckInVo> page = dto.pageObj();
        checkInService.getBaseMapper().pageList(page, queryWrapper);
        return ApiResp.respOK(page);
    }

    /**
     * 校验记录列表导出
     */
    @GetMapping("/export/inHistoryPage")
    public ApiResp<String> export(TypeDTO dto, HttpServletResponse response) {
        // Setting a length of 5000000 before reusing inHistoryPage lets one page carry the export
        // rows, which go through the same filters as the list.
        dto.setLength("5000000");
        List<CheckInVo> data = inHistoryPage(dto).getData();
        // The file is written to the response, so the empty string below is only the wrapper body.
        checkInService.exportStudent(data, response);
        return ApiResp.respOK("");
    }

    /**
     * 校验导入导出批量校验接口
     */
    @PostMapping("/import/check/status")
    public ApiResp<String> importCheckStatus(@Valid @RequestBody FileDTO dto, HttpServletResponse response) {
        return ApiResp.respOK(checkInService.importCheckStatus(dto.getFile(), response));
    }

    /**
     * 单独下载证件
     */
    @GetMapping("/card/download")
    public ApiResp<String> cardDownload(@Valid IdDTO dto) {
        //查寝记录id
        DmStudentDormChange change = dmStudentDormChangeService.getById(dto.getId());
        // This is the same hutool Validator as the import, and it throws when no record matches
        // the id.
        cn.hutool.core.lang.Validator.validateNotNull(change, "查寝记录不存在");
        //床位id
        Integer bedId = change.getDormId();
        // The dorm id of the change record is the key used to look up the occupants.
        List<CardDownloadVo> userList = dmStudentDormChangeService.getBaseMapper().getUser(bedId);
        // size is taken before nulls are removed, so it also counts null entries. For example,
        // three entries with one null give "Dogtag3" while only two students fill the map.
        int size = userList.size();
        // An empty list returns an empty string and builds no document. A list that holds only
        // nulls passes this check and then fails the check after removeNull.
        if (CollUtil.isEmpty(userList)) {
            return ApiResp.respOK("");
        }
        userList = CollUtil.removeNull(userList);
        Validator.validateFalse(CollUtil.isEmpty(userList), "房间已无学生,无法下载");
        Map<String, Object> map = MapUtil.newHashMap();
        // Keys are suffixed with each occupant's number: number 2 fills user2 and collegeName2,
        // and a repeated number overwrites the earlier entry. "loudong" is rewritten on every
        // pass, so the last occupant's building and room numbers remain.
        for (int i = 1; i <= userList.size(); i++) {
            map.put("loudong", userList.get(i - 1).getLouNo() + userList.get(i - 1).getRoomNo());
            //学生姓名
            map.put("user" + userList.get(i - 1).getNumber(), userList.get(i - 1).getName());
            //学院名称
            map.put("collegeName" + userList.get(i - 1).getNumber(), dmModeSchoolCampusCollegeService.getSynopsisName(userList.get(i - 1).getCollegeName()));
        }
        // The template is picked by occupant count and the output gets a random UUID file name.
        // The string returned by createTemplate is sent back to the caller.
        return ApiResp.respOK(TemplateUtil.createTemplate(map, "Dogtag" + size, IdUtil.randomUUID() + ".docx"));
    }

    /**
     * 批量导出证件
     */
    @PostMapping("/card/download/batch")
    public ApiResp<CardDownloadReturnVO> cardDownloadBatch(@RequestBody @Valid FileDTO dto) {
        // The uploaded file is passed whole to the service, which builds the batch result.
        return ApiResp.respOK(dmStudentDormChangeService.cardImportDownload(dto.getFile()));
    }


    /**
     * 校验回退
     */
    @PostMapping("/check/backspace")
    public ApiResp<String> checkBackspace(@Valid @RequestBody IdDTO dto) {
        //校验回退
        dmStudentDormChangeService.checkBackspace(dto.getId());
        return ApiResp.respOK("");
    }

    /**
     * 查询解释接口
     */
    @GetMapping("/inquire/explain")
    public ApiResp<List<InquireExplainVo>> inquireExplain(@Valid IdDTO dto) {
        return ApiResp.respOK(dmStudentDormChangeService.inquireExplain(dto.getId()));
    }

    /**
     * 异步同步文档
     */
    @PostMapping("/sync/document")
    public ApiResp<String> syncDocument() {
        // Runs on hutool's shared executor, so the response returns before the sync finishes and
        // any exception from it never reaches the caller.
        ThreadUtil.execute(()->
        {
            checkInService.syncDocument();
        });
        return ApiResp.respOK("");
    }


}
