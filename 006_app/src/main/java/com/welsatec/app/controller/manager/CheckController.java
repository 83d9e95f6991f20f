/*
 * Serves the dorm check-in pages under /check. It covers a filtered, paged history of check
 * records, an export and an import of check statuses, a name-card document for a room, sending a
 * record back, a detail view and a background document sync. The export reuses the history method
 * with a larger length so the same filters drive both. The card download reads a dorm-change
 * record and loads the users of its dorm id. It then fills a Word template keyed by each user's
 * number. Most work is delegated to the three injected services and their mappers.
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
 * <p>
 *  前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/check")
public class CheckController {

    /**
     * Backs the history query, export, import and sync; its base mapper is cast to
     * DmModeStudentCheckInMapper to reach the custom join query.
     */
    @Resource
    DmModeStudentCheckInService checkInService;

    @Resource
    DmStudentDormChangeService dmStudentDormChangeService;

    @Resource
    DmModeSchoolCampusCollegeService dmModeSchoolCampusCollegeService;

    /**
     * 查寝记录
     */
    @GetMapping("/inHistoryPage")
    public ApiResp<List<CheckInVo>> inHistoryPage(TypeDTO dto){

        // Each conditional eq only applies when its DTO value is non-empty. The time range applies
        // only when both start and end are given. The aliases ch, dms, lou, dmd, dmscc and dmscs
        // must match the joins in the mapper's pageList SQL. Grouping by ch.id keeps one row per
        // check record even when joins multiply rows, and the newest ids come first.
        QueryWrapper<DmModeStudentCheckIn> queryWrapper = new QueryWrapper<DmModeStudentCheckIn>()
                .eq("ch.is_deleted",0)
                .eq(StrUtil.isNotEmpty(dto.getLouId()),"lou.id",dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getStatus()),"ch.status",dto.getStatus())
                .eq("dms.is_deleted",0)
                .eq(StrUtil.isNotEmpty(dto.getAreaId()),"lou.area_id",dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getUserType()),"dms.type",dto.getUserType())
                .eq(StrUtil.isNotEmpty(dto.getCollegeId()),"dms.college_id",dto.getCollegeId())
                .eq("dmd.is_deleted",0)
                .between(StrUtil.isNotEmpty(dto.getStartTime())&&StrUtil.isNotEmpty(dto.getEndTime()),"ch.create_time",dto.getStartTime(),dto.getEndTime())
                .eq(StrUtil.isNotEmpty(dto.getType()),"ch.type", dto.getType())
                .eq(StrUtil.isNotEmpty(dto.getProcessId()),"ch.process_id",dto.getProcessId())
                .groupBy("ch.id")
                .orderByDesc("ch.id")
                ;
        // Adds keyword matching over these columns on top of the exact filters above.
        dto.likeColumns(queryWrapper,new String[]{"dms.name","dms.student_number","dmscc.name","dmscc.name","dmscs.name","ch.remark"});
        // The page object is built from the DTO's paging fields; pageList fills its records and
        // total in place, so this same object is what gets returned.
        Page<CheckInVo> page = dto.pageObj();
        ((DmModeStudentCheckInMapper) checkInService.getBaseMapper()).pageList(page, queryWrapper);
        return ApiResp.respOK(page);
    }


    /**
     * 导出 查寝记录
     */
    @GetMapping("/export/inHistoryPage")
    public ApiResp<String> export(TypeDTO dto, HttpServletResponse response){

        //设置查询长度
        dto.setLength("5000000");

        // Runs the identical filtered query, with the length set above applied to the page
        // request; the rows are then written to the response by the service.
        List<CheckInVo> data = (List<CheckInVo> )inHistoryPage(dto).getData();
        checkInService.exportStudent(data,response);
        return ApiResp.respOK("");
    }

    /**
     * <p>
     * 导入查寝状态
     * </p>
     */
    @PostMapping("/import/check/status")
    public ApiResp<String> importCheckStatus(@Valid @RequestBody FileDTO dto, HttpServletResponse response) {
        // The uploaded file comes from the request body; the service's result string is passed
        // back unchanged.
        return ApiResp.respOK( checkInService.importCheckStatus(dto.getFile(),response) );
    }


    /**
     * 生成房间学生名牌文档
     */
    @GetMapping("/card/download")
    public ApiResp<String> cardDownload(@Valid IdDTO dto){

        // Despite the message below, this loads a dorm-change record; its dorm id selects the room
        // whose users go on the cards.
        DmStudentDormChange checkIn
                = (DmStudentDormChange) dmStudentDormChangeService.getById(dto.getId());

        Validator.validateNotNull(checkIn,"查寝记录不存在");

        Integer bedId = checkIn.getDormId();

        List<CardDownloadVo> userList = ((DmStudentDormChangeMapper) dmStudentDormChangeService.getBaseMapper()).getUser(bedId);

        // The size is taken before nulls are removed, so it picks the template. For example, four
        // rows with one null select Dogtag4 while only three users are filled in.
        int size = userList.size();

        // An empty result returns an empty string without error; the error below only fires when
        // every row was null.
        if (CollUtil.isEmpty(userList))return ApiResp.respOK("");

        userList = CollUtil.removeNull(userList);

        Validator.validateFalse(CollUtil.isEmpty(userList),"房间已无学生,无法下载");

        Map<String, Object> map = MapUtil.newHashMap();

        // Keys use each user's number, not the loop index: a user numbered 3 fills user3 and
        // collegeName3, and two users sharing a number overwrite each other.
        for (int i = 1; i <= userList.size(); i++) {
            map.put("user" + userList.get(i - 1).getNumber(), userList.get(i - 1).getName());
            // The college name is shortened by the campus-college service before it goes into the
            // template.
            map.put("collegeName" + userList.get(i - 1).getNumber(), dmModeSchoolCampusCollegeService.getSynopsisName(userList.get(i-1).getCollegeName()));
        }
        // Each call writes a new file with a random UUID name; the template helper's result string
        // is returned.
        return ApiResp.respOK(TemplateUtil.createTemplate(map, "Dogtag"+size, IdUtil.randomUUID() + ".docx"));
    }

    /**
     * 老师退回  学生
     */
    @PostMapping("/check/backspace")
    public ApiResp<String> checkBackspace(@Valid @RequestBody IdDTO dto){
        // The service does the send-back for the given id; the endpoint only reports success.
        dmStudentDormChangeService.checkBackspace(dto.getId());
        return ApiResp.respOK( "" );
    }

    /**
     * 查寝详情
     */
    @GetMapping("/inquire/explain")
    public ApiResp<List<InquireExplainVo>> inquireExplain(@Valid IdDTO dto){
        return ApiResp.respOK( dmStudentDormChangeService.inquireExplain(dto.getId()));
    }
    /**
     * 异步同步单据
     */
    @PostMapping("/sync/document")
    public ApiResp<String> syncDocument() {
        // Runs on Hutool's shared thread pool, so the response returns before the sync finishes
        // and any failure inside it is not reported to the caller.
        ThreadUtil.execute(()->{
            checkInService.syncDocument();
        });
        return ApiResp.respOK("");
    }

}
