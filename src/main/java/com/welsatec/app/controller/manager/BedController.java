/*
 * Serves the /bed endpoints for bed records. It covers a paged listing through a custom mapper
 * query, create or update, deletion, and moving a student into a bed or checking one out. The move
 * and check-out endpoints write a change record, generate a document for it, then store that
 * document's path back onto the record. It also lists and exports empty beds, with both paths
 * sharing the same filter rules, and it serves count statistics. Nearly all work goes through
 * DmModeDormService, and other services are reached through its getter chain.
 */
package com.welsatec.app.controller.manager;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeDormAreaMapper;
import com.welsatec.app.mapper.DmModeDormMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.InsetOrUpdateBedDTO;
import com.welsatec.app.pojos.dto.TypeDTO;
import com.welsatec.app.pojos.dto.bed.EmptyBedDTO;
import com.welsatec.app.pojos.dto.specialty.DmdDTO;
import com.welsatec.app.pojos.vo.bed.BedCountVo;
import com.welsatec.app.pojos.vo.bed.BedStateCountVo;
import com.welsatec.app.pojos.vo.bed.BedVo;
import com.welsatec.app.pojos.vo.bed.ExportEmptyBedVo;
import com.welsatec.app.pojos.vo.user.RoomCountVo;
import com.welsatec.app.service.DmModeDormLouFloorRoomService;
import com.welsatec.app.service.DmModeDormService;
import com.welsatec.app.utils.ExcelUtils;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 床位信息 前端控制器
 * </p>
 *
 */
@RestController

@RequestMapping("/bed")
public class BedController {
    /**
     * Entry point for nearly every operation here; the view, floor, student and change-record
     * services are reached through its getters.
     */
    @Autowired
    DmModeDormService dmModeDormService;
    /**
     * Used only by the export endpoint, to check the area id and prefix the file name with the
     * area's name.
     */
    @Autowired
    DmModeDormAreaMapper dmModeDormAreaMapper;

    /**
     * Used only by roomCount to recount available rooms.
     */
    @Resource
    DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;

    /**
     * 床位管理分页展示
     *
     * @param dto 分页
     */
    @GetMapping("/page")
    public ApiResp<List<BedVo>> page(PageDTO dto, String notIn) {
        QueryWrapper<DmModeDorm> queryWrapper = new QueryWrapper<>();
        // Soft-deleted rows are left out; the rm and ro prefixes must match the aliases used
        // inside the custom pageList query.
        queryWrapper.eq("rm.is_deleted", 0);
        if (!StrUtil.isEmpty(notIn)) {
            // Despite the parameter name, this excludes only the single row whose rm.id equals the
            // whole string; null or empty adds no condition.
            queryWrapper.ne("rm.id", notIn);
        }
        // Sorting and the keyword filter come from the request DTO and must be added before the
        // wrapper is handed to the mapper.
        dto.doOrder(queryWrapper);
        dto.likeColumns(queryWrapper, new String[]{"ro.room_no"});
        Page<BedVo> page = dto.pageObj();
        BaseMapper<DmModeDorm> baseMapper = dmModeDormService.getBaseMapper();
        // The cast is needed because pageList is declared on DmModeDormMapper, not on the generic
        // BaseMapper. The page is passed in so MyBatis-Plus can apply its limits, and the returned
        // list is set back as the page's records.
        page.setRecords(((DmModeDormMapper) baseMapper).pageList(page, queryWrapper));
        return ApiResp.respOK(page);
    }

    /**
     * 编辑查看床位
     *
     * @param dto 添加或者更新床位信息
     */
    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "床位管理", subject = "床位", insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody InsetOrUpdateBedDTO dto) {
        // saveOrUpdate inserts when the id is absent or matches no row, and updates otherwise.
        DmModeDorm floor = BeanUtil.copyProperties(dto, DmModeDorm.class);
        dmModeDormService.saveOrUpdate(floor);
        // The id is read after saving, so an insert returns the newly assigned id.
        return ApiResp.respOK(floor.getId());
    }

    /**
     * 单个删除床位
     *
     * @param dto 根据id删除
     */
    @PostMapping("/deleted")
    @OperationLog(title = "房位管理", subject = "删除房位{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody IdDTO dto) {
        // The id is wrapped in a one-element list so single and batch deletion share
        // deletedAllByIds.
        dmModeDormService.deletedAllByIds(CollUtil.newArrayList(dto.getId()));
        return ApiResp.respOK("");
    }

    /**
     * 批量删除床位
     *
     * @param dto 根据id删除
     */
    @PostMapping("/deletedByIds")
    @OperationLog(title = "房位管理", subject = "批量删除{ids}")
    public ApiResp<Object> deletedByIds(@Valid @RequestBody IdsDTO dto) {
        dmModeDormService.deletedAllByIds(dto.getIds());
        return ApiResp.respOK("");
    }

    /**
     * 换床
     */
    @PostMapping("/update/studentId")
    public ApiResp<String> edit(@Valid @RequestBody DmdDTO dto) {
        // Throws a validation error before any write when the reason text is empty.
        Validator.validateNotEmpty(dto.getOutText(),"请输入入住原因");
        // The move is performed first, and the student's area, building and room are read
        // afterwards, from whatever state editDmd leaves.
        Integer changeId = dmModeDormService.editDmd(dto);
        Map<String, Object> studentMap = dmModeDormService.getVDormService().getBaseMapper().vDormStudent(dto.getStudentId() + "", null);
        if (ObjectUtil.isEmpty(studentMap)){
            // Thrown after editDmd has already run, since the lookup happens second.
            throw new ApiException("学生信息有误");
        }
        // Counts non-deleted bed rows whose room_id equals the request id; the total goes into the
        // template as "number".
        int count = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().count(new QueryWrapper<DmModeDorm>()
                .eq("is_deleted", 0)
                .eq("room_id", dto.getId()));
        // The map keys area, lou, room, number and text are what createTemplate reads for the
        // check-in document.
        Map<String, Object> map = new HashMap<>(10);
        map.put("area", studentMap.get("areaName"));
        map.put("lou",  studentMap.get("louName"));
        map.put("room", studentMap.get("roomName"));
        map.put("number", count);
        map.put("text", dto.getOutText());
        // The "in" kind takes no sub-type, so null is passed; the current date is stamped onto the
        // document.
        String path = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().createTemplate(map, dto.getStudentId() + "", "in", null, DateUtil.date());
        DmStudentDormChange byId = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmStudentDormChangeService().getById(changeId);
        // If editDmd returned no id or the record is missing, the path is still returned but not
        // saved anywhere.
        if(ObjectUtil.isNotEmpty(byId)){
            byId.setPath(path);
            dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmStudentDormChangeService().updateById(byId);
        }
        return ApiResp.respOK(path);
    }

    /**
     * 取消选择床位 离开寝室 退寝
     */
    @PostMapping("/cancel/studentId")
    @Transactional(rollbackFor = Exception.class)
    public ApiResp<String> cancel(@Valid @RequestBody DmdDTO dto) {
        // The check-out type is mandatory here, because it selects the "out" document variant
        // below.
        if (StrUtil.isEmpty(dto.getType())){
            throw new ApiException("需要退寝说明");
        }
        // Here the request id is used as the student id. The student's location is read before
        // cancel, so the document names the room being left.
        Map<String, Object> studentMap = dmModeDormService.getVDormService().getBaseMapper().vDormStudent(dto.getId() + "", null);
        if (ObjectUtil.isEmpty(studentMap)){
            throw new ApiException("学生信息有误");
        }
        List<String> list = new ArrayList<>();
        list.add(dto.getId() + "");
        Integer changeId = dmModeDormService.cancel(list, dto.getOutText(), dto.getType());
        Map<String, Object> map = new HashMap<>(10);
        map.put("area", studentMap.get("areaName"));
        map.put("lou",  studentMap.get("louName"));
        map.put("room", studentMap.get("roomName"));
        // The "out" template receives dto.getType() and no bed count.
        String path = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().createTemplate(map, dto.getId() + "", "out", dto.getType(), DateUtil.date());
        DmStudentDormChange byId = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmStudentDormChangeService().getById(changeId);
        if(ObjectUtil.isNotEmpty(byId)){
            byId.setPath(path);
            dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmStudentDormChangeService().updateById(byId);
        }
        return ApiResp.respOK(path);
    }

    /**
     * 批量退寝
     *
     * @param dto 床位退寝
     */
    @PostMapping("/check/outDormByIds")
    @OperationLog(title = "床位管理", subject = "退寝")
    public ApiResp<String> outDormByIds(@Valid @RequestBody IdsDTO dto) {
        // The batch path passes a null type, creates no document and discards the returned
        // change-record id.
        dmModeDormService.cancel(dto.getIds(), dto.getOutText(),null);
        return ApiResp.respOK("");
    }

    /**
     * 空床位table 展示
     *
     * @param dto 条件
     */
    @GetMapping("/empty/bed/list")
    public ApiResp<List<VDorm>> emptyBed(EmptyBedDTO dto) {
        // Each location filter is added only when its value is non-empty; state 0 is always
        // required.
        QueryWrapper<VDorm> wrapper = new QueryWrapper<VDorm>()
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "lou_id", dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getFloorSex()), "floor_sex", dto.getFloorSex())
                .eq("state", 0);
        // When isNullRoom is null, only unoccupied beds are listed. When it is 1, a room qualifies
        // only if every v_dorm row in it has state 0, because the distinct states concatenate to
        // exactly '0'. When it is 0, a room qualifies if it has more than one distinct state: for
        // example, states 0,0,1 give '0,1', which contains a comma. Any other value adds no room
        // condition.
        if (dto.getIsNullRoom() == null) {
            wrapper.isNull("student_id");
        } else if (dto.getIsNullRoom() == 1) {
            wrapper.apply(" room_id in(SELECT room_id FROM v_dorm GROUP BY room_id HAVING GROUP_CONCAT(DISTINCT state) = '0')");
        } else if (dto.getIsNullRoom() == 0) {
            wrapper.apply(" room_id in(SELECT room_id FROM v_dorm GROUP BY room_id HAVING GROUP_CONCAT(DISTINCT state) LIKE '%,%')");
        }
        // Paging comes from the DTO, and the service page call fills both records and total.
        Page<VDorm> page = dto.pageObj();
        return ApiResp.respOK(dmModeDormService.getVDormService().page(page, wrapper));
    }

    /**
     * 导出空床
     *
     * @param dto 条件
     */
    @GetMapping(value = "/export/empty/bed/list")
    @TokenIgnore
    public ApiResp<String> exportEmptyBed(EmptyBedDTO dto, HttpServletResponse response) {
        // Used as the file name, the sheet title and the sheet name. It becomes area name plus
        // this text when an area id is given.
        String fileName = "空床位表";
        QueryWrapper<VDorm> wrapper = new QueryWrapper<>();
        wrapper.eq("is_deleted", 0);
        if (StrUtil.isNotEmpty(dto.getLouId())) {
            wrapper.eq("lou_id", dto.getLouId());
        }
        if (StrUtil.isNotEmpty(dto.getAreaId())) {
            wrapper.eq("area_id", dto.getAreaId());
            DmModeDormArea area = dmModeDormAreaMapper.selectById(dto.getAreaId());
            if (ObjectUtil.isEmpty(area)) {
                // An area id that matches no row stops the export instead of producing an untitled
                // file.
                throw new ApiException("校区编号有误");
            }
            fileName = area.getName() + fileName;
        }
        if (StrUtil.isNotEmpty(dto.getFloorSex())) {
            wrapper.eq("floor_sex", dto.getFloorSex());
        }
        wrapper.eq("state", 0);
        // Same room-occupancy rules as the list endpoint, so both return matching rows.
        if (dto.getIsNullRoom() == null) {
            wrapper.isNull("student_id");
        } else if (dto.getIsNullRoom() == 1) {
            wrapper.apply(" room_id in(SELECT room_id FROM v_dorm GROUP BY room_id HAVING GROUP_CONCAT(DISTINCT state) = '0')");
        } else if (dto.getIsNullRoom() == 0) {
            wrapper.apply(" room_id in(SELECT room_id FROM v_dorm GROUP BY room_id HAVING GROUP_CONCAT(DISTINCT state) LIKE '%,%')");
        }
        // No paging is applied; every matching row is exported.
        List<VDorm> list = dmModeDormService.getVDormService().list(wrapper);
        List<ExportEmptyBedVo> bedVoList = new ArrayList<>(100);
        for (VDorm dorm : list) {
            ExportEmptyBedVo vo = BeanUtil.copyProperties(dorm, ExportEmptyBedVo.class);
            // Codes 1, 2 and 3 become labels for male, female and mixed floors; any other value is
            // exported unchanged.
            if(StrUtil.equals(vo.getFloorSex(),"1")){
                vo.setFloorSex("男生楼层");
            }
            if(StrUtil.equals(vo.getFloorSex(),"2")){
                vo.setFloorSex("女生楼层");
            }
            if(StrUtil.equals(vo.getFloorSex(),"3")){
                vo.setFloorSex("混合楼层");
            }
            // The stored text is parsed with Hutool and turned back into a string, giving every
            // row the same date-time format.
            vo.setCreateTime(DateUtil.parse(vo.getCreateTime())+"");
            bedVoList.add(vo);
        }
        Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(fileName, fileName), ExportEmptyBedVo.class, bedVoList);
        try {
            // The workbook is written straight into the servlet response; an IOException is only
            // printed.
            ExcelUtils.downLoadExcel(fileName, response, workbook);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null because the response body has already been written as the Excel file.
        return null;
    }

    @GetMapping("/index/bed/count")
    public ApiResp<BedCountVo> bedCount(IdDTO dto) {
        // The statistics come entirely from the custom mapper query for the given id.
        return ApiResp.respOK(dmModeDormService.getBaseMapper().bedCount(dto.getId()));
    }

    @GetMapping("/bed/state/count")
    public ApiResp<BedStateCountVo> bedStateCount(String type) {
        BedStateCountVo bedStateCount = dmModeDormService.getBaseMapper().bedStateCount(type);
        return ApiResp.respOK(bedStateCount);
    }


    @GetMapping("/room/count")
    public ApiResp<RoomCountVo> roomCount(TypeDTO dto) {
        // The mapper supplies the base figures; the room count is then replaced by a separate
        // query.
        RoomCountVo countVo = dmModeDormService.getBaseMapper().roomCount(dto.getType());
        // When the mapper returns null, null is returned and no recount is made.
        if (countVo != null) {
            // 未删除、状态为0且未锁定的房间数
            int count = dmModeDormLouFloorRoomService.count(new LambdaQueryWrapper<DmModeDormLouFloorRoom>()
                    .eq(BaseDAO::getIsDeleted, 0)
                    .eq(StrUtil.isNotEmpty(dto.getType()), DmModeDormLouFloorRoom::getUserType, dto.getType())
                    .eq(DmModeDormLouFloorRoom::getStatus, 0)
                    .eq(DmModeDormLouFloorRoom::getLockedStatus, 0));
            // The room count counts rooms that are not deleted, have status 0 and lockedStatus 0,
            // and match the user type only when a type is given.
            countVo.setRoomCount(count);
        }
        return ApiResp.respOK(countVo);
    }
}
