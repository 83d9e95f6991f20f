/*
 * Exposes read endpoints under /app/record that look up dorm data by room id and list export
 * records. The room queries go through the student service's base mapper, cast to
 * DmModeStudentMapper to reach its custom SQL. Export records use the service's own paging,
 * filtered to rows that are not deleted.
 */
package com.welsatec.app.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.DmModeExportRecords;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.vo.mode.ListLouVo;
import com.welsatec.app.pojos.vo.user.StudentVo;
import com.welsatec.app.service.DmModeExportRecordsService;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/app/record")
public class RecordController {

    @Resource
    DmModeStudentService dmModeStudentService;
    @Resource
    DmModeExportRecordsService dmModeExportRecordsService;

    @GetMapping("/room/college")
    public ApiResp<ListLouVo> roomCollege(@Valid IdDTO dto) {
        // The room id from the DTO is passed straight to the mapper's roomCollege query, and the
        // single view object is returned as-is.
        ListLouVo college =
                ((DmModeStudentMapper) dmModeStudentService.getBaseMapper())
                        .roomCollege(dto.getId());
        return ApiResp.respOK(college);
    }



    @GetMapping("/list/room/member")
    public ApiResp<List<StudentVo>> listRoomMember(@Valid IdDTO dto) {
        QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();
        // The column names carry the dms and dmd table aliases, so they must match the aliases
        // used in the mapper's pageList SQL.
        queryWrapper.eq("dms.is_deleted", 0)
                .eq("dmd.room_id", dto.getId());

        Page<StudentVo> page = new Page<>();
        // The page size of 1000 caps how many room members one call can return.
        page.setSize(1000);

        List<StudentVo> studentVos = ((DmModeStudentMapper) dmModeStudentService.getBaseMapper())
                .pageList(page, queryWrapper);
        return ApiResp.respOK(studentVos);
    }

    /**
     * 导出记录
     */
    @GetMapping("/export/records/page")
    public ApiResp<List<DmModeExportRecords>> exportRecordsPage(PageDTO dto) {


        // The newest records come first, ordered by descending id. The result is cast to Page so
        // that ApiResp receives the concrete page type.
        Page<DmModeExportRecords> page =(Page<DmModeExportRecords>)
                dmModeExportRecordsService.page(dto.pageObj(), new LambdaQueryWrapper<DmModeExportRecords>()
                .eq(NewBaseDAO::getIsDeleted, 0)
                .orderByDesc(NewBaseDAO::getId)
        );

        return ApiResp.respOK(page);
    }
}
