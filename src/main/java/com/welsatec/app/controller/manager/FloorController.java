/*
 * REST endpoints under /floor list, create, update and delete building floors, and look up
 * buildings and rooms. Floor work goes to the floor service reached through DmModeDormLouService,
 * while DmModeDormService handles beds and room lookups. Creating or editing a floor can also
 * generate rooms and numbered beds inside each room, so one call may insert many rows. A sex or
 * user-type change on an edited floor is pushed down through updateType after the save.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeDormLouFloorMapper;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dto.GetLouDTO;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.InsetOrUpdateFloorDTO;
import com.welsatec.app.pojos.dto.LouTypeDTO;
import com.welsatec.app.pojos.dto.floor.BatchEditRoomDTO;
import com.welsatec.app.pojos.vo.bed.FloorVo;
import com.welsatec.app.pojos.vo.campus.GetIdLouVo;
import com.welsatec.app.pojos.vo.campus.getRoomVo;
import com.welsatec.app.service.DmModeDormLouService;
import com.welsatec.app.service.DmModeDormService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/floor")
public class FloorController {

    @Autowired
    DmModeDormService dmModeDormService;
    @Autowired
    DmModeDormLouService louService;

    @GetMapping("/page")
    public ApiResp<List<FloorVo>> page(LouTypeDTO dto, Boolean isPai) {
        // The filter matches building id and sex only when they are given, always excludes deleted
        // floors, sorts newest first and adds the DTO's like conditions on fl.floor.
        QueryWrapper<DmModeDormLouFloor> queryWrapper = new QueryWrapper<>();
        if (StrUtil.isNotEmpty(dto.getLouId())) {
            queryWrapper.eq("lou_id", dto.getLouId());
        }
        if (StrUtil.isNotEmpty(dto.getType())) {
            queryWrapper.eq("fl.sex", dto.getType());
        }
        queryWrapper.eq("fl.is_deleted", 0);
        // When isPai is true, only floors whose sex is set are kept; null or false adds no such
        // condition.
        if (isPai != null && isPai) {
            queryWrapper.isNotNull("fl.sex");
        }
        queryWrapper.orderByDesc("fl.create_time");
        dto.likeColumns(queryWrapper,
                "fl.floor"
        );
        Page<FloorVo> page = dto.pageObj();
        List<FloorVo> vos = louService.getDmModeDormLouFloorService().getBaseMapper().pageList(page, queryWrapper).getRecords();
        // Each row's sexType is looked up by its building id as a string, so this makes one
        // service call per row.
        for (FloorVo vo : vos) {
            vo.setSexType(louService.getDmModeDormLouFloorService().sexType(vo.getLouId() + ""));
        }
        // The enriched rows are put back on the same Page object, which is returned as the data.
        page.setRecords(vos);
        return ApiResp.respOK(page);
    }

    /**
     * Description: 楼层增加修改
     */
    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "楼层管理", subject = "楼层", insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody InsetOrUpdateFloorDTO dto) {
        DmModeDormLouFloor floor = BeanUtil.copyProperties(dto, DmModeDormLouFloor.class);
        // An id means an edit, and it is refused when sexFloor reports that students already on
        // the floor do not match the requested sex.
        if (ObjectUtil.isNotEmpty(floor.getId())) {
            if (louService.getDmModeDormLouFloorService().sexFloor(dto.getId(), dto.getSex() + "")) {
                throw new ApiException("楼层中入住的学生与床位性别不符");
            }
        } else {
            // Without an id, an undeleted floor with the same building and floor number is reused
            // by copying its id, so saveOrUpdate updates that floor instead of inserting a
            // duplicate.
            DmModeDormLouFloor floor1 = louService.getDmModeDormLouFloorService().getOne(new QueryWrapper<DmModeDormLouFloor>()
                    .eq("is_deleted", 0)
                    .eq("lou_id", dto.getLouId())
                    .eq("floor", dto.getFloor()).last("limit 1"));
            if (ObjectUtil.isNotEmpty(floor1)) {
                floor.setId(floor1.getId());
            }
        }
        louService.getDmModeDormLouFloorService().saveOrUpdate(floor);
        // Rooms are created on every call with a positive roomNumber, whether the floor is new or
        // existing. They reference floor.getId(), read after saveOrUpdate.
        if (ObjectUtil.isNotEmpty(dto.getRoomNumber()) && dto.getRoomNumber() > 0) {
            for (int r = 1; r <= dto.getRoomNumber(); r++) {
                DmModeDormLouFloorRoom dmModeDormLouFloorRoom = new DmModeDormLouFloorRoom();
                dmModeDormLouFloorRoom.setFloorId(floor.getId());
                dmModeDormLouFloorRoom.setLouId(floor.getLouId());
                dmModeDormLouFloorRoom.setUserType(floor.getUserType());
                // The room number is the floor value followed by a two-digit position: floor "3"
                // with r = 5 gives "305", and with r = 12 gives "312".
                dmModeDormLouFloorRoom.setRoomNo(floor.getFloor() + (r < 10 ? "0" + r : r));
                louService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().save(dmModeDormLouFloorRoom);
                // Each saved room gets dormNumber beds numbered "1" upward as strings, linked by
                // the room id read back after the save.
                if (dto.getDormNumber() != null && dto.getDormNumber() > 0) {
                    for (int i = 1; i <= dto.getDormNumber(); i++) {
                        DmModeDorm dmModeDorm = new DmModeDorm();
                        dmModeDorm.setRoomId(dmModeDormLouFloorRoom.getId());
                        dmModeDorm.setNumber(String.valueOf(i));
                        dmModeDormService.save(dmModeDorm);
                    }
                }
            }
        }
        // Propagation runs only when the request itself carried an id and a sex of 1 or 2. A floor
        // matched by building and number above still skips it, because dto.getId() stays empty.
        if (ObjectUtil.isNotEmpty(dto.getId()) && ObjectUtil.isNotEmpty(dto.getSex()) && (dto.getSex() == 1 || dto.getSex() == 2)) {
            louService.getDmModeDormLouFloorService().updateType(dto.getId(), dto.getUserType(), dto.getSex());
        }
        return ApiResp.respOK(floor.getId());
    }

    /**
     * Description: 楼层删除
     */
    @PostMapping("/deleted")
    @OperationLog(title = "楼层管理", subject = "删除楼层{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody IdDTO dto) {
        // The single id is wrapped in a list so both delete endpoints share the bulk
        // deletedAllByIds path.
        louService.getDmModeDormLouFloorService().deletedAllByIds(CollUtil.newArrayList(dto.getId()));
        return ApiResp.respOK("");
    }

    /**
     * Description: 楼层批量删除
     */
    @PostMapping("/deletedByIds")
    @OperationLog(title = "楼层管理", subject = "批量删除{ids}")
    public ApiResp<Object> deletedByIds(@Valid @RequestBody IdsDTO dto) {
        louService.getDmModeDormLouFloorService().deletedAllByIds(dto.getIds());
        return ApiResp.respOK("");
    }

    /**
     * Description: 获取楼栋
     */
    @GetMapping("/getlou")
    @TokenIgnore
    public ApiResp<List<GetIdLouVo>> getIdLou(GetLouDTO dto) {
        if (ObjectUtil.isEmpty(dto.getId())) {
            throw new ApiException("需要id");
        }
        return ApiResp.respOK(louService.getDmModeDormLouFloorService().getIdLou(dto));
    }

    @GetMapping("/getroom")
    @TokenIgnore
    public ApiResp<List<getRoomVo>> getroom(Integer id) {
        return ApiResp.respOK(dmModeDormService.getroom(id));
    }

    @PostMapping("/batch-edit/room")
    public ApiResp<String> batchEditRoom(@RequestBody @Valid BatchEditRoomDTO dto) {
        // Batch room edits go through the floor service exposed by DmModeDormService rather than
        // through louService.
        dmModeDormService.getDmModeDormLouFloorService().batchEditRoom(dto);
        return ApiResp.respOK("");
    }
}
