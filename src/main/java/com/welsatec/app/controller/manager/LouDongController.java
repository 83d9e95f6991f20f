/*
 * Serves the /lou_dong endpoints for DmModeDormLou records, reaching floor (DmModeDormLouFloor)
 * and room (DmModeDormLouFloorRoom) rows through services exposed by dmModeDormLouService. The
 * paged list fills each row's sex type from the floor service. Saving an existing record first
 * pushes its user type to every non-deleted floor and can remap room direction values when the
 * orientation flips between 12 and 34. Both delete endpoints go through the same batch delete. The
 * two token-ignored list endpoints either delegate to the service or query the table directly.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeDormLouMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dto.DormLou2DTO;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.InsetOrUpdateLouDTO;
import com.welsatec.app.pojos.dto.LouTypeDTO;
import com.welsatec.app.pojos.vo.campus.DormLouVo;
import com.welsatec.app.pojos.vo.lou.LouDongVo;
import com.welsatec.app.service.DmMobileUserService;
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

@RestController
@RequestMapping("/lou_dong")
public class LouDongController {
    /**
     * The single service entry point: it serves this table and exposes the floor service, which in
     * turn exposes the room service.
     */
    @Autowired
    DmModeDormLouService dmModeDormLouService;

    @Autowired
    private DmMobileUserService dmMobileUserService;

    /**
     * 查询列表
     */
    @GetMapping("/page")
    public ApiResp<List<LouDongVo>> page(LouTypeDTO dto) {
        // Columns carry the "lou." prefix, so they must match the table alias used inside the
        // mapper's pageList query.
        QueryWrapper<DmModeDormLou> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("lou.is_deleted", 0);
        // The sex_type filter is added only for a non-empty type, so a null or "" type lists every
        // non-deleted row.
        if (StrUtil.isNotEmpty(dto.getType())) {
            queryWrapper.eq("lou.sex_type", dto.getType());
        }
        dto.likeColumns(queryWrapper, "lou.lou_dong");
        queryWrapper.orderByDesc("lou.create_time");
        Page<LouDongVo> page = dto.pageObj();
        // pageList fills the page. Its records are taken out so each row can be enriched before
        // the response is built.
        List<LouDongVo> records = dmModeDormLouService.getBaseMapper().pageList(page, queryWrapper).getRecords();
        // Makes one sexType lookup per row, so a page of 10 rows costs 10 extra calls. The value
        // overwrites whatever pageList put in sexType.
        for(LouDongVo lx:records){
           lx.setSexType(dmModeDormLouService.getDmModeDormLouFloorService().sexType(lx.getId()+""));
        }
        // Puts the enriched list back on the page that pageList filled, so the response still
        // carries its totals.
        page.setRecords(records);
        return ApiResp.respOK(page);
    }

    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "楼栋管理", subject = "楼栋", insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody InsetOrUpdateLouDTO dto) {
        // The copied entity, not the DTO, is what gets saved at 116. Its id equals dto.getId().
        DmModeDormLou lou = BeanUtil.copyProperties(dto, DmModeDormLou.class);

        // The floor and room cascade runs only when an id is given. byIdLou is read before the
        // save at 116, so it still holds the old orientation. Saving first would make old and new
        // equal and skip every remap.
        if(ObjectUtil.isNotEmpty(dto.getId())){
            DmModeDormLou byIdLou = dmModeDormLouService.getById(dto.getId());
            // Only non-deleted floors belonging to this record are touched.
            List<DmModeDormLouFloor> list = dmModeDormLouService.getDmModeDormLouFloorService().list(new LambdaQueryWrapper<DmModeDormLouFloor>().eq(DmModeDormLouFloor::getIsDeleted, 0)
                    .eq(DmModeDormLouFloor::getLouId,lou.getId()));
            for(DmModeDormLouFloor dx:list){
                dx.setUserType(dto.getUserType());
                dmModeDormLouService.getDmModeDormLouFloorService().updateById(dx);
                // The floor row is updated first, then updateType is called with the floor id, the
                // new user type and null as its third argument.
                dmModeDormLouService.getDmModeDormLouFloorService().updateType(dx.getId(),dto.getUserType(),null);
                Integer orientation = dto.getOrientation();
                // A null orientation leaves room directions untouched. Sending the same
                // orientation as before matches neither branch below.
                if(ObjectUtil.isNotEmpty(orientation)){
                    // Example: old orientation 34 or unset, new 12. On this floor, non-deleted
                    // rooms with direction 3 become 1, then those with 4 become 2. The sources (3,
                    // 4) and targets (1, 2) don't overlap, so the two updates can run in either
                    // order.
                    if(orientation==12 && (ObjectUtil.isEmpty(byIdLou.getOrientation()) || byIdLou.getOrientation()==34) ){
                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().update(new LambdaUpdateWrapper<DmModeDormLouFloorRoom>()
                                .set(DmModeDormLouFloorRoom::getDirection,1)
                                .eq(DmModeDormLouFloorRoom::getFloorId,dx.getId())
                                .eq(BaseDAO::getIsDeleted,0)
                                .eq(DmModeDormLouFloorRoom::getDirection,3));
                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().update(new LambdaUpdateWrapper<DmModeDormLouFloorRoom>()
                                .set(DmModeDormLouFloorRoom::getDirection,2)
                                .eq(DmModeDormLouFloorRoom::getFloorId,dx.getId())
                                .eq(BaseDAO::getIsDeleted,0)
                                .eq(DmModeDormLouFloorRoom::getDirection,4));
                    }else if(orientation==34 && (ObjectUtil.isEmpty(byIdLou.getOrientation()) || byIdLou.getOrientation()==12)){
                        // Reverse mapping for a switch to 34 from 12 or unset: direction 1 becomes
                        // 3, then 2 becomes 4, again only on non-deleted rooms of this floor.
                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().update(new LambdaUpdateWrapper<DmModeDormLouFloorRoom>()
                                .set(DmModeDormLouFloorRoom::getDirection,3)
                                .eq(DmModeDormLouFloorRoom::getFloorId,dx.getId())
                                .eq(BaseDAO::getIsDeleted,0)
                                .eq(DmModeDormLouFloorRoom::getDirection,1));
                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().update(new LambdaUpdateWrapper<DmModeDormLouFloorRoom>()
                                .set(DmModeDormLouFloorRoom::getDirection,4)
                                .eq(DmModeDormLouFloorRoom::getFloorId,dx.getId())
                                .eq(BaseDAO::getIsDeleted,0)
                                .eq(DmModeDormLouFloorRoom::getDirection,2));
                    }
                }

            }
        }
        // Inserts when the id is empty, otherwise updates. This runs after the floor and room
        // updates.
        dmModeDormLouService.saveOrUpdate(lou);
        // Returns the id held by the entity after saving, so an insert reports the id assigned
        // during the save.
        return ApiResp.respOK(lou.getId());
    }

    /**
     * 删除数据
     */
    @PostMapping("/deleted")
    @OperationLog(title = "楼栋管理", subject = "删除楼栋{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody IdDTO dto) {
        // The single id is wrapped in a one-element list so both delete endpoints share
        // deletedAllByids.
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
    * @Description  查询校区
    */
    @GetMapping("/lou/listAll")
    @TokenIgnore
    public ApiResp<List<DormLouVo>> dormLouAll(DormLou2DTO dto){
        // A mobile account's token id is replaced by that account's userTypeId; otherwise the raw
        // token id goes to dormLouAll.
        String userId = TokenParse.parse().getId();
        DmMobileUser byId = dmMobileUserService.getByMobileToken();
        if(byId!=null){
            userId = byId.getUserTypeId();
        }
        // The resolved id, not necessarily the token id, is what the service receives.
        Page<DormLouVo> page = dmModeDormLouService.dormLouAll(dto, userId);
        return ApiResp.respOK(page);
    }


    /**
     * @Description 查询楼栋列表
     */
    @GetMapping("/lou/list")
    @TokenIgnore
    public ApiResp<List<DmModeDormLou>> dormLouAll(IdDTO dto) {
        // Only non-deleted rows are returned. With an empty id there is no area filter, so every
        // area is listed.
        QueryWrapper<DmModeDormLou> wrapper = new QueryWrapper<DmModeDormLou>().eq("is_deleted", 0);
        if (StrUtil.isNotEmpty(dto.getId())) {
            wrapper.eq("area_id", dto.getId());
        }
        // Sorts by area_id and then seq, so rows of one area stay together in seq order.
        wrapper.orderByAsc("area_id","seq");
        return ApiResp.respOK(dmModeDormLouService.list(wrapper));
    }

}
