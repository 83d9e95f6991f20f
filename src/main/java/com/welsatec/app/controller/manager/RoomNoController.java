/*
 * REST endpoints for managing dormitory rooms: statistics, paging, create, update, delete, listing
 * room types and exporting an area's rooms to Excel. Each handler builds a MyBatis-Plus
 * QueryWrapper from optional request fields and passes it to a custom mapper query, or delegates
 * the work to DmModeDormLouFloorRoomService. In the wrappers, an empty or null string field simply
 * drops its condition rather than matching empty values. Results are wrapped in ApiResp; no
 * handler keeps state between calls beyond the injected services.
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

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeDormLouFloorRoomMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoomType;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.InsetOrUpdateRoomDTO;
import com.welsatec.app.pojos.dto.SaveRoomDTO;
import com.welsatec.app.pojos.dto.bed.RoomStatisticsDTO;
import com.welsatec.app.pojos.dto.specialty.IdDTO;
import com.welsatec.app.pojos.vo.DmModeDormLouFloorRoomTypeVO;
import com.welsatec.app.pojos.vo.ExportRoomVo;
import com.welsatec.app.pojos.vo.bed.RoomVo;
import com.welsatec.app.pojos.vo.room.BedCountVo;
import com.welsatec.app.pojos.vo.room.ByCountVo;
import com.welsatec.app.pojos.vo.room.RoomBedCountVo;
import com.welsatec.app.pojos.vo.room.RoomCountVo;
import com.welsatec.app.service.DmModeDormLouFloorRoomService;
import com.welsatec.app.service.DmModeDormLouFloorRoomTypeService;
import com.welsatec.app.service.DmModeUserTypeForbiddenService;
import com.welsatec.app.service.VDormService;
import com.welsatec.app.utils.FileUploadPath;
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
 * Every mapping here sits under the /room_no prefix; the handlers rely on the injected services
 * and carry no state of their own.
 */
@RestController
@RequestMapping("/room_no")
public class RoomNoController {

    /**
     * Main room service; most handlers reach its base mapper for custom SQL, and exportRoom also
     * goes through it to find the area mapper.
     */
    @Autowired
    DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;

    @Autowired
    DmModeUserTypeForbiddenService dmModeUserTypeForbiddenService;

    /**
     * Dorm view service, used only to count rooms that have empty beds in roomCount.
     */
    @Resource
    VDormService dormService;

    @Resource
    DmModeDormLouFloorRoomTypeService dmModeDormLouFloorRoomTypeService;
    /**
     * 房号管理-统计
     *
     * @param dto
     * @return
     */
    @GetMapping("/by/statistics")
    public ApiResp<ByCountVo> byStatistics(RoomStatisticsDTO dto){
        // Column names are unqualified here, so they must resolve in the mapper's own SQL; area,
        // building and type are each applied only when non-empty.
        QueryWrapper<DmModeDormLouFloorRoom> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq(StrUtil.isNotEmpty(dto.getAreaId()),"area_id",dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getLouId()),"lou_id",dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getType()),"floor_sex",dto.getType());
        // The type field filters floor_sex, while sex is not a wrapper condition but a separate
        // mapper argument.
        ByCountVo byCountVo = dmModeDormLouFloorRoomService.getBaseMapper().byStatisticsByAcademicYear(queryWrapper,dto.getSex());
        return ApiResp.respOK(byCountVo);
    }

    /**
     * 房号管理-设置/统计-房间/床位数量统计查询
     *
     * @param dto
     * @return
     */
    @GetMapping("/room/count/statistics")
    public ApiResp<Map<String,Object>> roomStatistics(RoomStatisticsDTO dto){
        dmModeUserTypeForbiddenService.getType();
        // The fixed conditions keep only non-deleted rooms with room_type 1, status 0 and
        // locked_status 0, whose floor and building are also non-deleted. The aliases dmdlfr,
        // dmdlf and lou must match the joins in the mapper SQL.
        QueryWrapper<DmModeDormLouFloorRoom> queryWrapper = (QueryWrapper<DmModeDormLouFloorRoom>) new QueryWrapper<DmModeDormLouFloorRoom>()
                .eq("dmdlfr.is_deleted",0)
                .eq("dmdlfr.room_type",1)
                .eq("dmdlfr.status", 0)
                .eq("dmdlfr.locked_status", 0)
                .eq("dmdlf.is_deleted",0)
                .eq("lou.is_deleted",0)
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "lou.area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getSex()), "dmdlf.sex", dto.getSex())
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "dmdlf.lou_id", dto.getLouId())
                .groupBy("dmdlfr.id");
        // With a type, only that user_type matches; without one, rooms whose user_type is null are
        // still left out, so unassigned rooms never count.
        if(StrUtil.isNotEmpty(dto.getType())){
            queryWrapper.eq("dmdlfr.user_type",dto.getType());
        }else {
            queryWrapper.isNotNull("dmdlfr.user_type");
        }
        // The same wrapper feeds both queries, so the totals and the bed distribution always cover
        // the same set of rooms.
        RoomBedCountVo roomBedCountVo = dmModeDormLouFloorRoomService.getBaseMapper().roomBedCount(queryWrapper);
        List<BedCountVo> bedDistribution = dmModeDormLouFloorRoomService.getBaseMapper().bedCount(queryWrapper);
        Map<String,Object> map = new HashMap<>();
        map.put("roomBedCount",roomBedCountVo);
        map.put("bedDistribution",bedDistribution);
        return ApiResp.respOK(map);
    }


    /**
     * 房号管理-统计-房间数量统计
     *
     * @param dto
     * @return
     */
    @GetMapping("/room/count")
    public ApiResp<RoomCountVo> roomCount(RoomStatisticsDTO dto){

        dmModeUserTypeForbiddenService.getType();
        // The filters match roomStatistics, except that the building is matched on lou.id and
        // there is no grouping, since roomRzCount returns one aggregate row.
        QueryWrapper<DmModeDormLouFloorRoom> queryWrapper = (QueryWrapper<DmModeDormLouFloorRoom>) new QueryWrapper<DmModeDormLouFloorRoom>()
                .eq("dmdlfr.is_deleted",0)
                .eq("dmdlfr.room_type",1)
                .eq("dmdlfr.status", 0)
                .eq("dmdlfr.locked_status", 0)
                .eq("dmdlf.is_deleted",0)
                .eq("lou.is_deleted",0)
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "lou.area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "lou.id", dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getSex()), "dmdlf.sex", dto.getSex());
        if(StrUtil.isNotEmpty(dto.getType())){
            queryWrapper.eq("dmdlfr.user_type",dto.getType());
        }else {
            queryWrapper.isNotNull("dmdlfr.user_type");
        }
        RoomCountVo roomCountVo = dmModeDormLouFloorRoomService.getBaseMapper().roomRzCount(queryWrapper);

        // A second, untyped wrapper for the dorm view query uses different aliases (dmd, dmdl) and
        // takes sex from the room row rather than the floor. Grouping by dmd.room_id gives one row
        // per room, so the mapper can count rooms rather than beds.
        QueryWrapper queryWrapper1 =  new QueryWrapper<>()
                .eq("dmd.is_deleted",0)
                .eq("dmdlfr.is_deleted",0)
                .eq("dmdlfr.room_type",1)
                .eq("dmdlfr.status", 0)
                .eq("dmdlfr.locked_status", 0)
                .eq("dmdlf.is_deleted",0)
                .eq("dmdl.is_deleted",0)
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "dmdl.area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "dmdlf.lou_id", dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getSex()), "dmdlfr.sex", dto.getSex())
                .eq(StrUtil.isNotEmpty(dto.getType()), "dmdlfr.user_type", dto.getType())
                .groupBy("dmd.room_id");
        Integer roomNullBedCount = dormService.getBaseMapper().setRoomNullBedCount(queryWrapper1);
        // The empty-bed room count is stored as a string on the result built by roomRzCount.
        roomCountVo.setRoomNullBedCount(roomNullBedCount.toString());
        return ApiResp.respOK(roomCountVo);
    }


    @GetMapping("/page")
    public ApiResp<List<RoomVo>> page(IdDTO dto) {
        // The id in the request is a floor id; without it, rooms from every floor are paged.
        QueryWrapper<DmModeDormLouFloorRoom> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("ro.is_deleted", 0);
        if (StrUtil.isNotEmpty(dto.getId())) {
            queryWrapper.eq("floor_id", dto.getId());
        }
        // The DTO adds its own ordering and a keyword LIKE on room_no before the page object is
        // built.
        dto.doOrder(queryWrapper);
        dto.likeColumns(queryWrapper,"ro.room_no");
        Page<RoomVo> page = dto.pageObj();
        // MyBatis-Plus fills the passed Page with records and totals in place, so the return value
        // is not needed; the page itself is sent back.
        dmModeDormLouFloorRoomService.getBaseMapper().pageList(page,queryWrapper);
        return ApiResp.respOK(page);
    }


    /**
     * 房号管理-新增房号
     *
     * @param dto
     * @return
     */
    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "房号管理" ,subject = "房号",insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody InsetOrUpdateRoomDTO dto) {
        // saveOrUpdate inserts when the copied entity has no id and updates otherwise. After an
        // insert the generated id is on the entity, so the response always carries the room's id.
        DmModeDormLouFloorRoom roomNo = BeanUtil.copyProperties(dto, DmModeDormLouFloorRoom.class);
        dmModeDormLouFloorRoomService.saveOrUpdate(roomNo);
        return ApiResp.respOK(roomNo.getId());
    }


    /**
     * 房号管理-删除
     *
     * @param dto
     * @return
     */
    @PostMapping("/deleted")
    @OperationLog(title = "房号管理" ,subject = "删除房号:id={id}" )
    public ApiResp<Object> deleted(@Valid @RequestBody com.kepai.base.pojos.dto.IdDTO dto) {

        // A single id is wrapped in a list so that single and batch deletion share one service
        // path.
        dmModeDormLouFloorRoomService.deletedAllByIds(CollUtil.newArrayList(dto.getId()));
        return ApiResp.respOK("");
    }

    /**
     * 房号管理-批量删除
     *
     * @param dto
     * @return
     */
    @PostMapping("/deletedByIds")
    @OperationLog(title = "房号管理" ,subject = "批量删除{ids}" )
    public ApiResp<Object> deletedByIds(@Valid @RequestBody IdsDTO dto) {
       dmModeDormLouFloorRoomService.deletedAllByIds(dto.getIds());
        return ApiResp.respOK("");
    }


    /**
     * 房间管理-保存/编辑
     *
     * @param dto
     * @return
     */
    @PostMapping("/save/room")
    @OperationLog(title = "房间管理" ,subject = "编辑房间")
    public ApiResp<String> saveRoom(@Valid @RequestBody SaveRoomDTO dto) {
        dmModeDormLouFloorRoomService.saveRoom(dto);
        return ApiResp.respOK("");
    }


    /**
     * 房间管理-房间类型列表
     *
     * @return
     */
    @GetMapping("/room/type")
    public ApiResp<List<DmModeDormLouFloorRoomTypeVO>> roomType() {
        // Only non-deleted types are listed, ordered by roomTypeId, then copied to view objects.
        List<DmModeDormLouFloorRoomType> list = dmModeDormLouFloorRoomTypeService.list(
                new LambdaQueryWrapper<DmModeDormLouFloorRoomType>()
                        .eq(DmModeDormLouFloorRoomType::getIsDeleted, 0)
                        .orderByAsc(DmModeDormLouFloorRoomType::getRoomTypeId));
        return ApiResp.respOK(BeanUtil.copyToList(list, DmModeDormLouFloorRoomTypeVO.class));
    }

    @GetMapping("/export/room")
    public ApiResp<String> exportRoom(@Valid com.kepai.base.pojos.dto.IdDTO dto){
        // The id is a dorm area id, looked up through the campus service's area mapper; an unknown
        // id fails fast with an ApiException.
        DmModeDormArea area = dmModeDormLouFloorRoomService.getDmModeSchoolCampusService().getDmModeDormAreaMapper().selectById(dto.getId());
        if(ObjectUtil.isEmpty(area)){
            throw new ApiException("找不到宿舍区");
        }
        // The rows are non-deleted dorms, floors, rooms and buildings of this area. They are
        // grouped down to one row per room and ordered by building seq, then room number.
        QueryWrapper<DmModeDormLouFloorRoom> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("dmdl.area_id",dto.getId());
        queryWrapper.eq("dmd.is_deleted",0);
        queryWrapper.eq("dmdlf.is_deleted",0);
        queryWrapper.eq("dmdlfr.is_deleted",0);
        queryWrapper.eq("dmdl.is_deleted",0);
        queryWrapper.groupBy("dmdl.id","dmdlf.id","dmdlfr.id","dmdlfr.room_no","dmdl.seq");
        queryWrapper.orderByAsc("dmdl.seq","dmdlfr.room_no");
        List<ExportRoomVo> voList = dmModeDormLouFloorRoomService.getBaseMapper().exportRoom(queryWrapper);
        int count = voList.size();
        // With no rooms no file is written and an empty string is returned.
        if(count > 0){
            Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(area.getName()+"房间信息",""), ExportRoomVo.class, voList);
            // The name depends only on the area name and the current month, e.g. area "A" gives
            // /upload/<yyyy-MM>/A房间信息.xlsx, so two exports of the same area in one month share a
            // path.
            String pathname = "/upload/" + DateUtil.format(DateUtil.date(), "yyyy-MM") + "/" + area.getName() + "房间信息.xlsx";
            FileUploadPath random = FileUploadPath.file(pathname);
            // 写出文件
            BufferedOutputStream outputStream = null;
            // The stream is closed in finally whether or not writing succeeds; the HTTP path of
            // the file is returned to the client.
            try {
                outputStream = FileUtil.getOutputStream(random.getAbsolutePath());
                workbook.write(outputStream);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtil.close(outputStream);
            }
            return ApiResp.respOK(random.getHttpPath());
        }
        return ApiResp.respOK("");
    }

    /**
     * 房号管理-房间数量统计
     *
     * @param dto
     * @return
     */
    @GetMapping("/index/room/count")
    public ApiResp<com.welsatec.app.pojos.vo.bed.RoomCountVo> roomCount(com.kepai.base.pojos.dto.IdDTO dto) {
        // The mapper returns per-group rows for the given id, and their four counters are summed
        // field by field from zero. For example, rows with fullCount 2 and 3 give 5; an empty list
        // returns all zeros. status is summed the same way as the counts.
        List<com.welsatec.app.pojos.vo.bed.RoomCountVo> roomCountVos = dmModeDormLouFloorRoomService.getBaseMapper().roomCount(dto.getId());
        com.welsatec.app.pojos.vo.bed.RoomCountVo roomCountVo = new com.welsatec.app.pojos.vo.bed.RoomCountVo(0, 0, 0, 0);
        for (com.welsatec.app.pojos.vo.bed.RoomCountVo roomCountVo2: roomCountVos) {
            roomCountVo.setFullCount(roomCountVo.getFullCount() + roomCountVo2.getFullCount());
            roomCountVo.setFreeCount(roomCountVo.getFreeCount() + roomCountVo2.getFreeCount());
            roomCountVo.setNoFullCount(roomCountVo.getNoFullCount() + roomCountVo2.getNoFullCount());
            roomCountVo.setStatus(roomCountVo.getStatus() + roomCountVo2.getStatus());
        }
        return ApiResp.respOK(roomCountVo);
    }
}
