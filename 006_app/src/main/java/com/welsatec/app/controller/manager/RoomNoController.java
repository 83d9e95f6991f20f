/*
 * Serves REST endpoints under /room_no for room records: statistics, paging, create or update,
 * deletion, bulk save and an Excel export. Each read endpoint builds a MyBatis-Plus QueryWrapper
 * from optional request fields and passes it to a custom method on the room service's base mapper.
 * A condition is added only when its field is non-empty, and the column aliases in the conditions
 * must match the mapper's SQL. Write endpoints hand off to the room service and carry
 * operation-log annotations. The export writes a workbook under an upload path and returns that
 * path.
 */
package com.welsatec.app.controller.manager;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.FilePathBean;
import com.welsatec.app.mapper.DmModeDormLouFloorRoomMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.InsetOrUpdateRoomDTO;
import com.welsatec.app.pojos.dto.SaveRoomDTO;
import com.welsatec.app.pojos.dto.bed.RoomStatisticsDTO;
import com.welsatec.app.pojos.dto.specialty.IdDTO;
import com.welsatec.app.pojos.vo.ExportRoomVo;
import com.welsatec.app.pojos.vo.bed.RoomVo;
import com.welsatec.app.pojos.vo.room.BedCountVo;
import com.welsatec.app.pojos.vo.room.ByCountVo;
import com.welsatec.app.pojos.vo.room.RoomBedCountVo;
import com.welsatec.app.pojos.vo.room.RoomCountVo;
import com.welsatec.app.service.DmModeDormLouFloorRoomService;
import com.welsatec.app.service.DmModeUserTypeForbiddenService;
import com.welsatec.app.service.VDormService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 房号
 */
@RestController
@RequestMapping("/room_no")
public class RoomNoController {

    /**
     * Room service. Every endpoint here except the empty-bed count in roomCount goes through its
     * base mapper or its write methods.
     */
    @Autowired
    DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;

    /**
     * Returns the user type codes that are excluded from counts when the request gives no type.
     */
    @Autowired
    DmModeUserTypeForbiddenService dmModeUserTypeForbiddenService;

    /**
     * Used only in roomCount, for the empty-bed figure, through its own mapper.
     */
    @Resource
    VDormService dormService;

    /**
     * The dto's type field filters the floor_sex column, not a user type. Sex is passed to the
     * mapper as a separate argument rather than as a wrapper condition.
     */
    @GetMapping("/by/statistics")
    public ApiResp<ByCountVo> byStatistics(RoomStatisticsDTO dto) {
        QueryWrapper<DmModeDormLouFloorRoom> wrapper = new QueryWrapper<>();
        wrapper.eq(StrUtil.isNotEmpty(dto.getAreaId()), "area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "lou_id", dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getType()), "floor_sex", dto.getType());
        ByCountVo byCountVo = dmModeDormLouFloorRoomService.getBaseMapper().byStatisticsByAcademicYear(wrapper, dto.getSex());
        return ApiResp.respOK(byCountVo);
    }

    @GetMapping("/room/count/statistics")
    public ApiResp<Map<String, Object>> roomStatistics(RoomStatisticsDTO dto) {
        // Read once per request, so a change to the excluded types shows up in the next call.
        List<Integer> typeList = dmModeUserTypeForbiddenService.getType();
        QueryWrapper wrapper = new QueryWrapper<>()
                .eq("dmd.is_deleted", 0)
                .eq("dmdlfr.is_deleted", 0)
                .eq("dmdlf.is_deleted", 0)
                .eq("lou.is_deleted", 0)
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "lou.area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getSex()), "dmdlf.sex", dto.getSex())
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "dmdlf.lou_id", dto.getLouId())
                .groupBy("dmdlfr.id");
        // A given type is matched exactly. Otherwise rooms whose user type is 0, null or in the
        // excluded list are dropped. For example, with no type and an excluded list of [3], rooms
        // with types 1 and 2 are counted and rooms with 0, 3 or null are not.
        if (StrUtil.isNotEmpty(dto.getType())) {
            wrapper.eq("dmdlfr.user_type", dto.getType());
        } else {
            wrapper.ne("dmdlfr.user_type", 0)
                    .ne("dmdlfr.user_type", 0)
                    .isNotNull("dmdlfr.user_type")
                    .notIn("dmdlfr.user_type", typeList);
        }
        RoomBedCountVo roomBedCount = dmModeDormLouFloorRoomService.getBaseMapper().roomBedCount(wrapper);
        // Reuses the same wrapper as the call above, so both results share the same conditions and
        // the grouping by room id.
        List<BedCountVo> bedCount = dmModeDormLouFloorRoomService.getBaseMapper().bedCount(wrapper);
        // The two results go out under the keys roomBedCount and bedDistribution.
        Map<String, Object> map = new HashMap<>();
        map.put("roomBedCount", roomBedCount);
        map.put("bedDistribution", bedCount);
        return ApiResp.respOK(map);
    }

    /**
     * Same filtering as roomStatistics, except there is no dmd soft-delete filter and no grouping,
     * and the building filter is on lou.id.
     */
    @GetMapping("/room/count")
    public ApiResp<RoomCountVo> roomCount(RoomStatisticsDTO dto) {
        List<Integer> typeList = dmModeUserTypeForbiddenService.getType();
        QueryWrapper wrapper = new QueryWrapper<>()
                .eq("dmdlfr.is_deleted", 0)
                .eq("dmdlf.is_deleted", 0)
                .eq("lou.is_deleted", 0)
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "lou.area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "lou.id", dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getSex()), "dmdlf.sex", dto.getSex());
        if (StrUtil.isNotEmpty(dto.getType())) {
            wrapper.eq("dmdlfr.user_type", dto.getType());
        } else {
            wrapper.ne("dmdlfr.user_type", 0)
                    .ne("dmdlfr.user_type", 0)
                    .isNotNull("dmdlfr.user_type")
                    .notIn("dmdlfr.user_type", typeList);
        }
        RoomCountVo roomCount = dmModeDormLouFloorRoomService.getBaseMapper().roomRzCount(wrapper);

        // The empty-bed count uses a separate wrapper on the dorm view. It filters sex on the room
        // rather than the floor, applies type only when given, and does not exclude the forbidden
        // types. toString is called on the mapper result, so that result must not be null.
        roomCount.setRoomNullBedCount(dormService.getBaseMapper().setRoomNullBedCount(new QueryWrapper<>()
                .eq("dmd.is_deleted", 0)
                .eq("dmdlfr.is_deleted", 0)
                .eq("dmdlf.is_deleted", 0)
                .eq("dmdl.is_deleted", 0)
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "dmdl.area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "dmdlf.lou_id", dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getSex()), "dmdlfr.sex", dto.getSex())
                .eq(StrUtil.isNotEmpty(dto.getType()), "dmdlfr.user_type", dto.getType())
                .groupBy("room_id")).toString());
        return ApiResp.respOK(roomCount);
    }

    /**
     * Only rooms not soft-deleted under alias ro are listed, restricted to one floor when an id is
     * given. The dto adds sorting and a keyword match on room_no.
     */
    @GetMapping("/page")
    public ApiResp<List<RoomVo>> page(IdDTO dto) {
        QueryWrapper<DmModeDormLouFloorRoom> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("ro.is_deleted", 0);
        if (StrUtil.isNotEmpty(dto.getId())) {
            queryWrapper.eq("floor_id", dto.getId());
        }
        dto.doOrder(queryWrapper);
        dto.likeColumns(queryWrapper, "ro.room_no");
        Page<RoomVo> page = dto.pageObj();
        // The paging plugin fills the passed page with records and totals, and that page is what
        // the endpoint returns.
        dmModeDormLouFloorRoomService.getBaseMapper().pageList(page, queryWrapper);
        return ApiResp.respOK(page);
    }

    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "房号管理", subject = "房号", insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody InsetOrUpdateRoomDTO dto) {
        // Copies matching fields from the request onto a new entity.
        DmModeDormLouFloorRoom floor = BeanUtil.copyProperties(dto, DmModeDormLouFloorRoom.class);
        // MyBatis-Plus chooses insert or update from the entity id. The id read back afterwards is
        // the generated one on insert.
        dmModeDormLouFloorRoomService.saveOrUpdate(floor);
        return ApiResp.respOK(floor.getId());
    }

    @PostMapping("/deleted")
    @OperationLog(title = "房号管理", subject = "删除房号:id={id}")
    public ApiResp<Object> deleted(@Valid @RequestBody com.kepai.base.pojos.dto.IdDTO dto) {
        // Wraps the single id in a list so single and batch deletion share one service path.
        dmModeDormLouFloorRoomService.deletedAllByIds(CollUtil.newArrayList(dto.getId()));
        return ApiResp.respOK("");
    }

    @PostMapping("/deletedByIds")
    @OperationLog(title = "房号管理", subject = "批量删除{ids}")
    public ApiResp<Object> deletedByIds(@Valid @RequestBody IdsDTO dto) {
        dmModeDormLouFloorRoomService.deletedAllByIds(dto.getIds());
        return ApiResp.respOK("");
    }

    @PostMapping("/save/room")
    @OperationLog(title = "房间管理", subject = "编辑房间")
    public ApiResp<String> saveRoom(@Valid @RequestBody SaveRoomDTO dto) {
        dmModeDormLouFloorRoomService.saveRoom(dto);
        return ApiResp.respOK("");
    }

    /**
     * Exports every live room of one dormitory area, ordered by building seq and then room number.
     */
    @GetMapping("/export/room")
    public ApiResp<String> exportRoom(@Valid com.kepai.base.pojos.dto.IdDTO dto) {
        DmModeDormArea area = dmModeDormLouFloorRoomService.getDmModeSchoolCampusService().getDmModeDormAreaMapper().selectById(dto.getId());
        // An unknown area id stops the export with an ApiException before any query runs.
        if (ObjectUtil.isEmpty(area)) throw new ApiException("找不到宿舍区");
        QueryWrapper<DmModeDormLouFloorRoom> wrapper = new QueryWrapper<>();
        wrapper.eq("dmdl.area_id", dto.getId());
        wrapper.eq("dmd.is_deleted", 0);
        wrapper.eq("dmdlf.is_deleted", 0);
        wrapper.eq("dmdlfr.is_deleted", 0);
        wrapper.eq("dmdl.is_deleted", 0);
        // Groups by room id along with the selected building and floor columns, so each room comes
        // back as one row.
        wrapper.groupBy("dmdl.id", "dmdlf.id", "dmdlfr.id", "dmdlfr.room_no", "dmdl.seq");
        wrapper.orderByAsc("dmdl.seq", "dmdlfr.room_no");
        List<ExportRoomVo> voList = dmModeDormLouFloorRoomService.getBaseMapper().exportRoom(wrapper);
        int count = voList.size();
        // An area with no rooms returns an empty string and writes no file.
        if (count <= 0) return ApiResp.respOK("");
        Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(area.getName() + "房间信息", ""), ExportRoomVo.class, voList);
        // The file name is built from the area name under a year-month folder, so repeat exports
        // for the same area in the same month use the same path.
        String path = "/upload/" + DateUtil.format(DateUtil.date(), "yyyy-MM") + "/" + area.getName() + "房间信息" + ".xlsx";
        // Resolves the relative path into an absolute path for writing and an upload path for the
        // response.
        FilePathBean random = FilePathBean.getByUpload(path);
        BufferedOutputStream outputStream = null;
        try {
            outputStream = FileUtil.getOutputStream(random.getAbsPath());
            workbook.write(outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when writing fails. On an IOException the trace is printed
            // and the upload path is still returned.
            IoUtil.close(outputStream);
        }
        return ApiResp.respOK(random.getUpload());
    }

    /**
     * Overloads roomCount with a different parameter type. Adds up the per-row counters for the
     * given id into one total.
     */
    @GetMapping("/index/room/count")
    public ApiResp<com.welsatec.app.pojos.vo.bed.RoomCountVo> roomCount(com.kepai.base.pojos.dto.IdDTO dto) {
        List<com.welsatec.app.pojos.vo.bed.RoomCountVo> voList = dmModeDormLouFloorRoomService.getBaseMapper().roomCount(dto.getId());
        // Starting from zeros means an empty result comes back as all-zero counts.
        com.welsatec.app.pojos.vo.bed.RoomCountVo countVo = new com.welsatec.app.pojos.vo.bed.RoomCountVo(0, 0, 0, 0);
        // Each counter is summed separately, status included. For example, rows with fullCount 1
        // and 3 give a fullCount of 4.
        for (com.welsatec.app.pojos.vo.bed.RoomCountVo vo : voList) {
            countVo.setFullCount(countVo.getFullCount() + vo.getFullCount());
            countVo.setFreeCount(countVo.getFreeCount() + vo.getFreeCount());
            countVo.setNoFullCount(countVo.getNoFullCount() + vo.getNoFullCount());
            countVo.setStatus(countVo.getStatus() + vo.getStatus());
        }
        return ApiResp.respOK(countVo);
    }
}
