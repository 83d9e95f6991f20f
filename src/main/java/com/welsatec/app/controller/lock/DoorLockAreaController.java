/*
 * Read-only endpoints that let a client drill down through dormitory locations: first areas,
 * optionally filtered by campus, then the buildings in an area, then the rooms in a building. Each
 * returns the mapper's rows wrapped in a success response.
 */
package com.welsatec.app.controller.lock;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.mapper.DmModeDormAreaMapper;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.vo.IdNameVo;
import com.kepai.base.pojos.ApiResp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 宿舍区域接口
 *
 */
@RestController
@RequestMapping("/door/lock/area")
public class DoorLockAreaController {

    /**
     * 宿舍区域mapper
     */
    @Autowired
    DmModeDormAreaMapper modeDormAreaMapper;

    /**
     * 区域列表
     *
     * @param campusId 校区id
     */
    @GetMapping("/list")
    public ApiResp<List<DmModeDormArea>> list(String campusId) {
        // Rows flagged deleted are left out. When campusId is null or empty, the campus condition
        // is dropped entirely, so areas from every campus come back.
        return ApiResp.respOK(modeDormAreaMapper.selectList(new QueryWrapper<DmModeDormArea>()
                .eq("is_deleted", 0)
                .eq(StrUtil.isNotEmpty(campusId), "campus_id", campusId)));
    }

    /**
     * 区域下楼列表
     *
     * @param areaId 区域id
     */
    @GetMapping("/lou/list")
    public ApiResp<List<IdNameVo>> louList(String areaId) {
        // The area id goes to the mapper unchecked, so a request without areaId reaches the query
        // as null.
        return ApiResp.respOK(modeDormAreaMapper.louListByArea(areaId));
    }

    /**
     * 楼下房间列表
     *
     * @param louId 楼id
     */
    @GetMapping("/room/list")
    public ApiResp<List<IdNameVo>> roomList(String louId) {
        // As with buildings, the building id is passed through unchecked and may be null.
        return ApiResp.respOK(modeDormAreaMapper.roomListByLou(louId));
    }
}
