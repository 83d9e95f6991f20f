/*
 * Serves floor records of dormitory buildings through the MyBatis-Plus base mapper, and works with
 * the injected room, building and student services to read and change the rooms beneath each
 * floor. Deleting floors first gathers their room ids and hands them to the room service, then
 * removes the floors, all in one transaction. The building page reads a building's floors and
 * attaches each floor's room list from the room service. It can filter those rooms by a status
 * code and a type string, totals their counts and splits them by direction. The home page path
 * chains three queries, from building rows to floor rooms to beds, each narrowed by an optional
 * college id, while smaller helpers derive a sex code and bulk-update room attributes of a floor.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDormLouFloorMapper;
import com.welsatec.app.mapper.DmModeDormLouFloorRoomMapper;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dto.GetLouDTO;
import com.welsatec.app.pojos.dto.floor.BatchEditRoomDTO;
import com.welsatec.app.pojos.vo.campus.GetIdLouVo;
import com.welsatec.app.pojos.vo.campus.floorRoomVo;
import com.welsatec.app.pojos.vo.home.GetBedHomeVo;
import com.welsatec.app.pojos.vo.home.GetFloorHomeVo;
import com.welsatec.app.pojos.vo.home.GetLouHomeVo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DmModeDormLouFloorService extends ServiceImpl<DmModeDormLouFloorMapper, DmModeDormLouFloor> {

    @Autowired
    DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;

    @Autowired
    DmModeDormLouService dmModeDormLouService;

    @Autowired
    DmModeStudentService dmModeStudentService;

    /**
     * Getters hand callers the same injected service instances held in the fields.
     */
    public DmModeDormLouService getDmModeDormLouService() {
        return dmModeDormLouService;
    }

    public DmModeStudentService getDmModeStudentService() {
        return dmModeStudentService;
    }

    public DmModeDormLouFloorRoomService getDmModeDormLouFloorRoomService() {
        return dmModeDormLouFloorRoomService;
    }

    /**
     * Runs in one transaction that rolls back on any Exception, so rooms and floors are deleted
     * together or not at all. ids must not be null because size() is called on it; an empty list
     * does nothing.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deletedAllByIds(List<String> ids) {
        if (ids.size() > 0) {
            //先删除楼层下的房间
            List<Map<String, Object>> mapList = dmModeDormLouFloorRoomService.listMaps(new QueryWrapper<DmModeDormLouFloorRoom>()
                    .in("floor_id", ids)
                    .select("id"));
            // Each row map holds only the selected id column, which is turned into a string list
            // for the room service before the floors themselves are removed.
            List<String> roomIds = new ArrayList<>();
            for (Map<String, Object> map : mapList) {
                roomIds.add(map.get("id").toString());
            }
            dmModeDormLouFloorRoomService.deletedAllByIds(roomIds);
            this.removeByIds(ids);
        }
    }

    //获取楼层信息
    public List<GetIdLouVo> getIdLou(GetLouDTO dto) {
        // The building is looked up once; if it exists, its name and orientation are copied onto
        // every floor row below.
        DmModeDormLou byId = dmModeDormLouService.getById(dto.getId());
        QueryWrapper<DmModeDormLouFloorRoom> wrapper = new QueryWrapper<>();
        // Floor rows of the requested building that are not soft-deleted, one row per floor id,
        // built by the mapper's getIdlou query.
        wrapper.eq("dmdlf.is_deleted", 0);
        wrapper.eq("dmdlf.lou_id", dto.getId());
        wrapper.groupBy("dmdlf.id");
        List<GetIdLouVo> list = baseMapper.getIdlou(wrapper);
        // list2 gathers floors whose filtered room list comes out empty; they are dropped from the
        // result at the end.
        List<GetIdLouVo> list2 = new ArrayList<>();
        if (ObjectUtil.isNotEmpty(list)) {
            for (GetIdLouVo vo : list) {
                if (ObjectUtil.isNotEmpty(byId)) {
                    vo.setLouName(byId.getLouDong());
                    vo.setOrientation(byId.getOrientation());
                }
                // Per-floor totals of the rooms' yrz, yb and by counts, summed only over the rooms
                // that end up on the floor.
                Integer yrzCount = 0, ybCount = 0, byCount = 0;
                List<floorRoomVo> floorRoomVos = dmModeDormLouFloorRoomService.floorRoom(vo.getId());
                // Filtering runs when either a status or a type is given; with neither, every room
                // is kept in the else branch.
                if ((ObjectUtil.isNotEmpty(dto.getStatus()) || StrUtil.isNotEmpty(dto.getType()))) {
                    List<floorRoomVo> room = new ArrayList<>(10);
                    // count accumulates free beds of the kept rooms, except under status 3, where
                    // nothing is added.
                    int count = 0;
                    for (floorRoomVo floor : floorRoomVos) {
                        if (ObjectUtil.isNotEmpty(floor)) {
                            // Type alone keeps rooms whose status string equals the requested
                            // type; count then adds the room's free beds, e.g. capacity 4 with 1
                            // in gives 3.
                            if (StrUtil.isNotEmpty(dto.getType()) && ObjectUtil.isEmpty(dto.getStatus())) {
                                // Every filter branch also requires roomType 1, so a room with any
                                // other or missing roomType is never kept while filtering.
                                if (StrUtil.equals(floor.getStatus(), dto.getType()) && ObjectUtil.isNotEmpty(floor.getRoomType()) && 1 == floor.getRoomType()) {
                                    room.add(floor);
                                    count += floor.getCount() - floor.getYrzCount();
                                }
                            }
                            // Status 1 keeps rooms with nobody in (yrz 0) and adds their full
                            // capacity to count; when a type is also given, the room's status
                            // string must equal it.
                            if (ObjectUtil.isNotEmpty(dto.getStatus()) && 1 == dto.getStatus()) {
                                if (floor.getYrzCount() == 0 && StrUtil.isEmpty(dto.getType())) {
                                    if (ObjectUtil.isNotEmpty(floor.getRoomType()) && 1 == floor.getRoomType()) {
                                        room.add(floor);
                                        count += floor.getCount();
                                    }
                                } else if (floor.getYrzCount() == 0 && StrUtil.isNotEmpty(dto.getType())) {
                                    if (StrUtil.equals(floor.getStatus(), dto.getType()) && ObjectUtil.isNotEmpty(floor.getRoomType()) && 1 == floor.getRoomType()) {
                                        room.add(floor);
                                        count += floor.getCount();
                                    }
                                }
                            }
                            // Status 2 keeps partly filled rooms, e.g. capacity 4 with 2 in,
                            // adding the 2 free beds; empty and full rooms are skipped.
                            if (ObjectUtil.isNotEmpty(dto.getStatus()) && 2 == dto.getStatus()) {
                                if (floor.getYrzCount() != 0 && !floor.getYrzCount().equals(floor.getCount()) && StrUtil.isEmpty(dto.getType())) {
                                    if (ObjectUtil.isNotEmpty(floor.getRoomType()) && 1 == floor.getRoomType()) {
                                        room.add(floor);
                                        count += floor.getCount() - floor.getYrzCount();
                                    }
                                } else if (floor.getYrzCount() != 0 && !floor.getYrzCount().equals(floor.getCount()) && StrUtil.isNotEmpty(dto.getType())) {
                                    if (StrUtil.equals(floor.getStatus(), dto.getType()) && ObjectUtil.isNotEmpty(floor.getRoomType()) && 1 == floor.getRoomType()) {
                                        room.add(floor);
                                        count += floor.getCount() - floor.getYrzCount();
                                    }
                                }
                            }
                            // Status 3 keeps full rooms, where yrz equals capacity; they add
                            // nothing to count.
                            if (ObjectUtil.isNotEmpty(dto.getStatus()) && 3 == dto.getStatus()) {
                                if (floor.getYrzCount().equals(floor.getCount()) && StrUtil.isEmpty(dto.getType())) {
                                    if (ObjectUtil.isNotEmpty(floor.getRoomType()) && 1 == floor.getRoomType()) {
                                        room.add(floor);
                                    }
                                } else if (floor.getYrzCount().equals(floor.getCount()) && StrUtil.isNotEmpty(dto.getType())) {
                                    if (StrUtil.equals(floor.getStatus(), dto.getType()) && ObjectUtil.isNotEmpty(floor.getRoomType()) && 1 == floor.getRoomType()) {
                                        room.add(floor);
                                    }
                                }
                            }
                            // Status 4 keeps any room with a free bed, empty or partly filled,
                            // adding its free beds. A status outside 1 to 4 keeps no rooms, so the
                            // floor is dropped later.
                            if (ObjectUtil.isNotEmpty(dto.getStatus()) && 4 == dto.getStatus()) {
                                if (floor.getYrzCount() < floor.getCount() && StrUtil.isEmpty(dto.getType())) {
                                    if (ObjectUtil.isNotEmpty(floor.getRoomType()) && 1 == floor.getRoomType()) {
                                        room.add(floor);
                                        count += floor.getCount() - floor.getYrzCount();
                                    }
                                } else if (floor.getYrzCount() < floor.getCount() && StrUtil.isNotEmpty(dto.getType())) {
                                    if (StrUtil.equals(floor.getStatus(), dto.getType()) && ObjectUtil.isNotEmpty(floor.getRoomType()) && 1 == floor.getRoomType()) {
                                        room.add(floor);
                                        count += floor.getCount() - floor.getYrzCount();
                                    }
                                }
                            }
                        }
                    }
                    // Under status 3 the empty-room and free-bed figures are zeroed; under a
                    // status outside 1 to 4 neither block runs and they keep the values the mapper
                    // returned.
                    if (ObjectUtil.isNotEmpty(dto.getStatus()) && 3 == dto.getStatus()) {
                        vo.setNullFloor(0);
                        vo.setNullBed(0);
                    }
                    // Worked case, status 2 with rooms (capacity 4, 0 in), (4, 2) and (4, 4): only
                    // the second is kept, giving nullBed 2, nullFloor 1 and sumCount 1.
                    if (ObjectUtil.isNotEmpty(dto.getStatus()) && (2 == dto.getStatus() || 1 == dto.getStatus() || 4 == dto.getStatus()) || (StrUtil.isNotEmpty(dto.getType()) && ObjectUtil.isEmpty(dto.getStatus()))) {
                        vo.setNullBed(count);
                        vo.setNullFloor(room.size());
                    }
                    vo.setSumCount(room.size());
                    vo.setFloorRooms(room);
                    // These totals cover only the kept rooms, so with the case above studentCount
                    // becomes 2.
                    if (ObjectUtil.isNotEmpty(room)) {
                        for (floorRoomVo roomVo : room) {
                            if (ObjectUtil.isNotEmpty(roomVo)) {
                                yrzCount = yrzCount + roomVo.getYrzCount();
                                ybCount = ybCount + roomVo.getYbCount();
                                byCount = byCount + roomVo.getByCount();
                            }
                        }
                    }
                    // A floor with no kept room is queued for removal rather than returned with an
                    // empty list.
                    if (ObjectUtil.isEmpty(vo.getFloorRooms()) || vo.getSumCount() == 0) {
                        list2.add(vo);
                    }
                } else {
                    // Unfiltered, the totals and sumCount cover all rooms of the floor, and
                    // sumCount is 0 when the room list is empty or null.
                    if (ObjectUtil.isNotEmpty(floorRoomVos)) {
                        for (floorRoomVo roomVo : floorRoomVos) {
                            if (ObjectUtil.isNotEmpty(roomVo)) {
                                yrzCount = yrzCount + roomVo.getYrzCount();
                                ybCount = ybCount + roomVo.getYbCount();
                                byCount = byCount + roomVo.getByCount();
                            }
                        }
                    }
                    vo.setFloorRooms(floorRoomVos);
                    vo.setSumCount(ObjectUtil.isNotEmpty(floorRoomVos) ? floorRoomVos.size() : 0);
                }
                // Orders rooms by ascending sort value; a missing sort is mapped to
                // Integer.MAX_VALUE, so such rooms go last.
                vo.getFloorRooms().sort(Comparator.comparingInt(r -> ObjectUtil.isEmpty(r.getSort()) ? Integer.MAX_VALUE : r.getSort()));
                // Rooms with a null direction stay in floorRooms but fall into no group;
                // groupingBy keeps the stream's sorted order inside each group.
                Map<Integer, List<floorRoomVo>> groupedByDirection = vo.getFloorRooms().stream()
                    .filter(floorRoomVo -> floorRoomVo.getDirection() != null)
                    .collect(Collectors.groupingBy(floorRoomVo::getDirection));
                // Only directions 0 to 4 are read out; a direction with no rooms leaves its field
                // null, and rooms with any other direction appear only in floorRooms.
                List<floorRoomVo> floorRooms1 = groupedByDirection.get(1);
                List<floorRoomVo> floorRooms2 = groupedByDirection.get(2);
                List<floorRoomVo> floorRooms3 = groupedByDirection.get(3);
                List<floorRoomVo> floorRooms4 = groupedByDirection.get(4);
                List<floorRoomVo> floorRooms0 = groupedByDirection.get(0);
                if(floorRooms1 != null) floorRooms1.sort(Comparator.comparingInt(r -> ObjectUtil.isEmpty(r.getSort()) ? Integer.MAX_VALUE : r.getSort()));
                if(floorRooms2 != null) floorRooms2.sort(Comparator.comparingInt(r -> ObjectUtil.isEmpty(r.getSort()) ? Integer.MAX_VALUE : r.getSort()));
                if(floorRooms3 != null) floorRooms3.sort(Comparator.comparingInt(r -> ObjectUtil.isEmpty(r.getSort()) ? Integer.MAX_VALUE : r.getSort()));
                if(floorRooms4 != null) floorRooms4.sort(Comparator.comparingInt(r -> ObjectUtil.isEmpty(r.getSort()) ? Integer.MAX_VALUE : r.getSort()));
                if(floorRooms0 != null) floorRooms0.sort(Comparator.comparingInt(r -> ObjectUtil.isEmpty(r.getSort()) ? Integer.MAX_VALUE : r.getSort()));
                vo.setFloorRooms1(floorRooms1);
                vo.setFloorRooms2(floorRooms2);
                vo.setFloorRooms3(floorRooms3);
                vo.setFloorRooms4(floorRooms4);
                vo.setFloorRooms0(floorRooms0);
                // studentCount carries the yrz total; yb and by totals are stored under their own
                // names.
                vo.setStudentCount(yrzCount);
                vo.setYbCount(ybCount);
                vo.setByCount(byCount);
            }
        }
        // Removes from the result the floors collected in list2, matched by their equals method.
        list.removeAll(list2);
        return list;
    }

    //学生首页楼宇信息
    public List<GetLouHomeVo> getIdLou(com.welsatec.app.pojos.dto.home.GetLouDTO dto) {
        // Home page variant: the mapper receives the building condition plus collegeId. Each
        // returned row's id is passed to getFloorHome as the floor id, and an empty or null result
        // is swapped for a new list, so floor is never null.
        QueryWrapper<DmModeDormLou> wrapper = new QueryWrapper<>();
        wrapper.eq("dmdlf.is_deleted", 0);
        wrapper.eq("dmdlf.lou_id", dto.getId());
        wrapper.groupBy("dmdlf.id");
        List<GetLouHomeVo> list = baseMapper.getIdLou(wrapper, dto.getCollegeId());
        for (GetLouHomeVo lou : list) {
            List<GetFloorHomeVo> home = this.getFloorHome(lou.getId(), dto.getCollegeId());
            if (ObjectUtil.isEmpty(home)) {
                home = new ArrayList<>();
            }
            lou.setFloor(home);
        }
        return list;
    }

    //查询楼层
    public List<GetFloorHomeVo> getFloorHome(String id, String collegeId) {
        // Rooms of one floor, skipping soft-deleted rooms and soft-deleted dmd rows, one row per
        // room id. collegeId is passed to the mapper without any check here.
        QueryWrapper<DmModeDormLouFloorRoom> wrapper = new QueryWrapper<>();
        wrapper.eq("dmdlfr.is_deleted", 0);
        wrapper.eq("dmd.is_deleted", 0);
        wrapper.eq("dmdlfr.floor_id", id);
        wrapper.groupBy("dmdlfr.id");
        return baseMapper.getFloorHome(wrapper, collegeId);
    }

    //查询床位
    public List<GetBedHomeVo> getBedHome(String id, String collegeId) {
        // Bed rows of one room. The college condition is added only when collegeId is non-empty,
        // so a null or empty id yields beds with no college restriction.
        QueryWrapper<DmModeDorm> wrapper = new QueryWrapper<>();
        wrapper.eq("dmd.is_deleted", 0);
        if (StrUtil.isNotEmpty(collegeId)) {
            wrapper.eq("dmscc.id", collegeId);
        }
        wrapper.eq("dmd.room_id", id);
        return baseMapper.getBedHome(wrapper);
    }

    //获取房间的性别
    public String sexType(String louId) {
        // Returns the single value when the mapper yields exactly one; zero values and several
        // values both give "3".
        List<String> type = baseMapper.getSexType(louId);
        if (type.size() == 1) {
            return type.get(0);
        } else {
            return "3";
        }
    }

    //获取当前楼层的性别
    public boolean sexFloor(Integer id, String sex) {
        // Returns true as soon as a listed student's sex, as a string, differs from sex; a null
        // student sex becomes the string null and so differs. A sex of "3" or an empty list always
        // gives false.
        List<DmModeStudent> list = baseMapper.sexFloor(id);
        if (list.size() > 0) {
            for (DmModeStudent dmModeStudent : list) {
                if (!StrUtil.equals("3", sex)) {
                    if (!StrUtil.equals(sex, dmModeStudent.getSex() + "")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //更新房间的性别和状态
    public void updateType(Integer id, String userType, Integer sex) {
        // Passes the same arguments straight to the room mapper's updateType; nothing is checked
        // or changed here.
        dmModeDormLouFloorRoomService.getBaseMapper().updateType(id, userType, sex);
    }

    /**
     * One update sets religious and room_size_type on every non-deleted room of the floor to the
     * DTO's values, leaving rooms on other floors untouched.
     */
    public void batchEditRoom(BatchEditRoomDTO dto) {
        dmModeDormLouFloorRoomService.update(new UpdateWrapper<DmModeDormLouFloorRoom>()
            .eq("is_deleted", 0)
            .eq("floor_id", dto.getFloorId())
            .set("religious", dto.getReligious())
            .set("room_size_type", dto.getRoomSizeType()));
    }
}
