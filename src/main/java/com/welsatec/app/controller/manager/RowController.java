/*
 * Serves the dormitory bed-assignment endpoints under /row: counting selected students and beds by
 * sex, starting an assignment run, importing assignments from a file, and paging results,
 * import-progress records and their dorm changes. beganDispatch calls the two counting methods as
 * plain Java calls, then hands both JSON selections to RowBedroomService on a background thread.
 * The progress and change queries reach their mapper through rowBedroomService, then the
 * check-adjust service, then the student service. Every query keeps only rows whose is_deleted is
 * 0.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeStudentCheckAssignDetailsMapper;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmStudentCheckProcess;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dto.BeganDispatchDTO;
import com.welsatec.app.pojos.dto.FileDTO;
import com.welsatec.app.pojos.dto.StatisticsCheckedbedDTO;
import com.welsatec.app.pojos.vo.AssignExport;
import com.welsatec.app.pojos.vo.GetChangeVo;
import com.welsatec.app.pojos.vo.bed.SexCountVo;
import com.welsatec.app.service.DmModeStudentCheckAssignDetailsService;
import com.welsatec.app.service.RowBedroomService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;
import com.kepai.base.service.ToolsFileService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/row")
public class RowController {
    @Autowired
    RowBedroomService rowBedroomService;
    @Autowired
    ToolsFileService toolsFileService;
    @Autowired
    DmModeStudentCheckAssignDetailsService assignDetailsService;
    /**
     * 统计学生性别人数
     *
     * @param dto 已选学生查询条件
     */
    @PostMapping("/checkedStudent")
    public ApiResp<List<SexCountVo>> statisticsCheckedStudent(@RequestBody StatisticsCheckedbedDTO dto) {
        // The selection arrives as a JSON array string; an empty array is rejected here, so the
        // service never counts an empty selection.
        JSONArray list = JSONUtil.parseArray(dto.getCheckeds());
        if (list.size() == 0) {
            throw new ApiException("未选择");
        }
        List<SexCountVo> maps = rowBedroomService.stCheckedStatistics(list);
        return ApiResp.respOK(maps);

    }

    /**
     * 按性别统计已选床位数量
     *
     * @param dto 已选床位查询条件
     */
    @PostMapping("/checkedBed")
    public ApiResp<List<SexCountVo>> statisticsCheckedBed(@RequestBody StatisticsCheckedbedDTO dto) {
        JSONArray list = JSONUtil.parseArray(dto.getCheckeds());
        if (list.size() == 0) {
            throw new ApiException("未选择");
        }
        List<SexCountVo> maps = rowBedroomService.bedCheckedStatistics(list);
        return ApiResp.respOK(maps);
    }

    /**
     * 开始排床
     */
    @PostMapping("/beganDispatch")
    @OperationLog(title = "学生管理", subject = "排寝")
    public ApiResp<String> beganDispatch(@RequestBody BeganDispatchDTO dto) {
        // One DTO serves both counts: it holds the bed selection first and is then overwritten
        // with the student selection, so the bed totals must be read before that. An empty
        // selection of either kind throws here, before the comparison.
        StatisticsCheckedbedDTO statisticsCheckedbedDTO = new StatisticsCheckedbedDTO();
        statisticsCheckedbedDTO.setCheckeds(dto.getBedCheckeds());
        List<SexCountVo> bedSexMaps = statisticsCheckedBed(statisticsCheckedbedDTO).getData();
        statisticsCheckedbedDTO.setCheckeds(dto.getStCheckeds());
        List<SexCountVo> stSexMaps = statisticsCheckedStudent(statisticsCheckedbedDTO).getData();

        // Each sex found among the students needs a bed group of that sex with at least as many
        // beds; bed groups with no matching students are ignored. Example: 30 students of sex "1"
        // against 25 such beds throws with both counts in the message, while 20 against 25 passes.
        // Sex "1" picks one label for the message and any other value picks the other.
        for (SexCountVo stSexMap : stSexMaps) {
            boolean isOk = false;
            String sexType = stSexMap.getSex();
            for (SexCountVo bedSexMap : bedSexMaps) {

                if (sexType.equals(bedSexMap.getSex())) {
                    isOk = true;
                    if (stSexMap.getCount() > bedSexMap.getCount()) {
                        throw new ApiException((("1".equals(sexType)) ? "男" : "女") + "生床位小于学生数量，不能完成分配。床位数：" + bedSexMap.getCount() + "；学生数：" + stSexMap.getCount());
                    }
                }
            }
            // No bed group matched this sex, meaning no beds of that sex were selected.
            if (!isOk) {
                throw new ApiException((("1".equals(sexType)) ? "男" : "女") + "生床位未选择");
            }
        }
        // The assignment runs asynchronously after validation, re-parsing the selections from the
        // DTO strings; a failure inside the service is not reported in this response.
        ThreadUtil.execute(() -> {
            rowBedroomService.beganDispatch(JSONUtil.parseArray(dto.getStCheckeds()),
                    JSONUtil.parseArray(dto.getBedCheckeds()),
                    dto.getCustomName());
        });

        // This empty OK only confirms that validation passed and the task was queued.
        return ApiResp.respOK("");
    }

    @PostMapping("/theImport")
    @OperationLog(title = "学生管理", subject = "导入排寝")
    public ApiResp<String> theImport(@RequestBody FileDTO dto) {
        // The import runs synchronously within the request.
        if (StrUtil.isEmpty(dto.getFile())) {
            throw new ApiException("请上传表格");
        }
        rowBedroomService.theImport(dto.getFile());
        return ApiResp.respOK("");
    }



    @GetMapping("/page")
    public ApiResp<List<AssignExport>> page(PageDTO dto,Integer recordsGeneratedId) {
        // Aliases de and st name tables joined in the mapper's export query; only non-deleted
        // detail rows of non-deleted students in the given assignment record are returned.
        QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("de.is_deleted", 0);
        queryWrapper.eq("de.assign_id", recordsGeneratedId);
        queryWrapper.eq("st.is_deleted", 0);
        // The page built from the paging DTO limits the export query, then receives its rows and
        // is sent back as the response.
        Page<AssignExport> page = dto.pageObj();
        page.setRecords(assignDetailsService.getBaseMapper().export(page,queryWrapper));
        return ApiResp.respOK(page);
    }

    @GetMapping("/list/import/exception")
    public ApiResp<List<DmStudentCheckProcess>> listImportException(PageDTO dto) {
        QueryWrapper<DmStudentCheckProcess> wrapper = new QueryWrapper<>();
        wrapper.eq("is_deleted", 0);
        // Newest first, optionally narrowed by a fuzzy match on name.
        wrapper.orderByDesc("create_time");

        dto.likeColumns(wrapper, "name");
        Page<DmStudentCheckProcess> page = dto.pageObj();
        return ApiResp.respOK(rowBedroomService.getCheckAdjustService().getStudentService().getDmStudentCheckProcessMapper().selectPage(page,wrapper));
    }

    @PostMapping("/del/import/exception")
    @OperationLog(title = "排宿进度", subject = "删除排宿进度记录")
    public ApiResp<String> delImportException(@Valid @RequestBody IdDTO dto) {
        rowBedroomService.getCheckAdjustService().getStudentService().getDmStudentCheckProcessMapper().deleteById(dto.getId());
        return ApiResp.respOK("");
    }

    @GetMapping("/list/process/getChange")
    public ApiResp<List<GetChangeVo>> getChange(@Valid com.welsatec.app.pojos.dto.specialty.IdDTO dto) {
        // Lists dorm changes of one progress record, with optional fuzzy search on student name or
        // number; this IdDTO is the specialty package type, which carries both the id and the
        // paging fields.
        QueryWrapper<DmStudentDormChange> wrapper = new QueryWrapper<>();
        wrapper.eq("dsdc.process_id", dto.getId());
        wrapper.eq("dsdc.is_deleted", 0);
        dto.likeColumns(wrapper, "dms.name", "dms.student_number");
        Page<DmStudentDormChange> page = dto.pageObj();
        return ApiResp.respOK(rowBedroomService.getCheckAdjustService().getStudentService().getDmStudentCheckProcessMapper().getChange(page,wrapper));
    }
}
