/*
 * Exposes the building (楼栋) admin endpoints under /lou_dong: paging, create-or-update, single and
 * batch delete, and two list queries. Queries are built as string-column wrappers that always
 * filter is_deleted = 0 and go through DmModeDormLouService or its mapper. Each paged row is then
 * enriched with a sex type looked up through the floor service. Saving an existing building first
 * pushes the user type down to each live floor and, on an orientation change, remaps room
 * directions on those floors; only then is the building row saved.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeDormLouMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dto.DormLou2DTO;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.InsetOrUpdateLouDTO;
import com.welsatec.app.pojos.dto.LouTypeDTO;
import com.welsatec.app.pojos.vo.campus.DormLouVo;
import com.welsatec.app.pojos.vo.lou.LouDongVo;
import com.welsatec.app.service.DmModeDormLouService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 楼栋
 */
@RestController
@RequestMapping("/lou_dong")
public class LouDongController {

    /**
     * Besides building CRUD, this service hands out the floor service (and through it the room
     * service) and its own mapper, which the methods below reach through it.
     */
    @Autowired
    DmModeDormLouService dmModeDormLouService;

    @GetMapping("/page")
    public ApiResp<List<LouDongVo>> page(LouTypeDTO dto) {
        // Columns are qualified as lou.*, so this wrapper fits only a query that aliases the
        // building table as lou, such as the mapper's pageList used below.
        QueryWrapper<DmModeDormLou> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("lou.is_deleted", 0);

        // The sex filter is optional: a null or empty type returns buildings of every sex_type.
        if (StrUtil.isNotEmpty(dto.getType())) {
            queryWrapper.eq("lou.sex_type", dto.getType());
        }
        dto.likeColumns(queryWrapper, "lou.lou_dong");
        queryWrapper.orderByDesc("lou.create_time");
        Page<LouDongVo> page = dto.pageObj();
        // The cast is needed because pageList is declared on DmModeDormLouMapper, not on the
        // generic base mapper the service returns.
        List<LouDongVo> records = ((DmModeDormLouMapper)dmModeDormLouService.getBaseMapper()).pageList(page, queryWrapper).getRecords();
        // 查询楼栋的男女属性
        for (LouDongVo record : records) {
            // One floor-service call per row; the id is turned into a String by concatenation,
            // e.g. id 7 becomes "7".
            record.setSexType(dmModeDormLouService.getDmModeDormLouFloorService().sexType(record.getId() + ""));
        }

        // Puts the enriched rows back on the page object so the response carries the recomputed
        // sexType values.
        page.setRecords(records);

        return ApiResp.respOK(page);
    }

    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "楼栋管理", subject = "楼栋", insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody InsetOrUpdateLouDTO dto) {
        // The copied entity serves both insert and update; with no id in the DTO the floor and
        // room sync below is skipped and saveOrUpdate inserts.
        DmModeDormLou lou = BeanUtil.copyProperties(dto, DmModeDormLou.class);

        // The stored row is read before anything is saved, so byIdLou still holds the previous
        // orientation used in the comparisons below.
        if (ObjectUtil.isNotEmpty(dto.getId())) {
            // 查询楼栋信息
            DmModeDormLou byIdLou = dmModeDormLouService.getById(dto.getId());
            // 修改楼栋下的层男女属性
            List<DmModeDormLouFloor> list = dmModeDormLouService.getDmModeDormLouFloorService().list(Wrappers.<DmModeDormLouFloor>lambdaQuery().eq(DmModeDormLouFloor::getIsDeleted, 0).eq(DmModeDormLouFloor::getLouId, lou.getId()));
            for (DmModeDormLouFloor floor : list) {
                floor.setUserType(dto.getUserType());

                // Writes the new userType onto the floor row, then updateType carries the same
                // type on from this floor, passing null as its third argument.
                dmModeDormLouService.getDmModeDormLouFloorService().updateById(floor);


                // 关联修改的是层信息
                dmModeDormLouService.getDmModeDormLouFloorService().updateType(floor.getId(),dto.getUserType(),null);

                // 修改方向的时候 同步修改房间数据方向
                Integer orientation = dto.getOrientation();
                // A null orientation leaves all room directions untouched.
                if (ObjectUtil.isNotEmpty(orientation)) {
                    // Example: old orientation 34 (or none) and new 12 turns rooms with direction
                    // 3 into 1 here, and direction 4 into 2 in the next update; an unchanged
                    // orientation matches neither branch.
                    if (orientation == 12 && (ObjectUtil.isEmpty(byIdLou.getOrientation()) || byIdLou.getOrientation()==34)) {
                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().update
                                (Wrappers.<DmModeDormLouFloorRoom>lambdaUpdate().set(DmModeDormLouFloorRoom::getDirection,1).
                                        // 修改该层房间
                                        eq(DmModeDormLouFloorRoom::getFloorId, floor.getId()).
                                        // 未删除的
                                        eq(BaseDAO::getIsDeleted, 0).
                                        eq(DmModeDormLouFloorRoom::getDirection, 3));

                        // Safe to run after the previous update because that one only produces
                        // direction 1, which this query does not select.
                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().update
                                (Wrappers.<DmModeDormLouFloorRoom>lambdaUpdate().set(DmModeDormLouFloorRoom::getDirection,2).
                                        // 修改该层房间
                                        eq(DmModeDormLouFloorRoom::getFloorId, floor.getId()).
                                        // 未删除的
                                        eq(BaseDAO::getIsDeleted, 0).
                                        eq(DmModeDormLouFloorRoom::getDirection, 4));
                    } else if (orientation == 34 && (ObjectUtil.isEmpty(byIdLou.getOrientation()) || byIdLou.getOrientation()==12)) {
                        // Mirror case: new 34 with old 12 (or none) turns direction 1 into 3, then
                        // direction 2 into 4.
                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().update
                                (Wrappers.<DmModeDormLouFloorRoom>lambdaUpdate().set(DmModeDormLouFloorRoom::getDirection,3).
                                        // 修改该层房间
                                        eq(DmModeDormLouFloorRoom::getFloorId, floor.getId()).
                                        // 未删除的
                                        eq(BaseDAO::getIsDeleted, 0).
                                        eq(DmModeDormLouFloorRoom::getDirection, 1));

                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().update
                                (Wrappers.<DmModeDormLouFloorRoom>lambdaUpdate().set(DmModeDormLouFloorRoom::getDirection,4).
                                        // 修改该层房间
                                        eq(DmModeDormLouFloorRoom::getFloorId, floor.getId()).
                                        // 未删除的
                                        eq(BaseDAO::getIsDeleted, 0).
                                        eq(DmModeDormLouFloorRoom::getDirection, 2));
                    }
                }
            }
        }
        // Runs after the floor loop so the comparisons used the old orientation; for an insert
        // this assigns the id returned below.
        dmModeDormLouService.saveOrUpdate(lou);

        return ApiResp.respOK(lou.getId());
    }

    @PostMapping("/deleted")
    @OperationLog(title = "楼栋管理", subject = "删除楼栋{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody IdDTO dto) {
        // Wraps the single id in a list so both delete endpoints share one service path.
        dmModeDormLouService.deletedAllByids(CollUtil.newArrayList(dto.getId()));
        return ApiResp.respOK("");
    }

    @PostMapping("/deletedByIds")
    @OperationLog(title = "楼栋管理", subject = "批量删除{ids}")
    public ApiResp<Object> deletedByIds(@Valid @RequestBody IdsDTO dto) {
        dmModeDormLouService.deletedAllByids(dto.getIds());
        return ApiResp.respOK("");
    }

    /**
     * 查询所有楼栋
     */
    @GetMapping("/lou/listAll")
    @TokenIgnore
    public ApiResp<List<DormLouVo>> dormLouAll(DormLou2DTO dto){
        // The service receives the current user id parsed from the request token, along with the
        // DTO filters.
        Page<DormLouVo> page = dmModeDormLouService.dormLouAll(dto, TokenParse.parse().getId());
        return ApiResp.respOK(page);
    }

    /**
     * 查询所有楼栋-省份/区域 用
     */
    @GetMapping("/lou/list")
    @TokenIgnore
    public ApiResp<List<DmModeDormLou>> dormLouAll(IdDTO dto){
        QueryWrapper<DmModeDormLou> wrapper = new QueryWrapper<>();
        wrapper.eq("is_deleted",0);
        // Without an id every non-deleted building is listed; with one, only buildings whose
        // area_id equals it.
        if (StrUtil.isNotEmpty(dto.getId())){
            wrapper.eq("area_id", dto.getId());
        }
        wrapper.orderByAsc("area_id", "seq");// 区域id和 seq 排序
        return ApiResp.respOK(dmModeDormLouService.list(wrapper));
    }
}
