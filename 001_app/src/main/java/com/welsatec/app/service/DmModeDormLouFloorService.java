/*
 * Serves the floors of a dormitory building. It deletes floors together with their rooms, and it
 * builds a building's per-floor room listing with optional occupancy and type filtering. It also
 * feeds the home-page floor, room and bed views and compares students' sex against a given value.
 * Queries combine MyBatis-Plus wrappers with custom mapper joins, and the wrappers must use the
 * same table aliases as those joins (dmdlf, dmdlfr, dmd, dmscc). Room work goes through the room
 * service. The building service calls deletedAllByIds and sexType, so the two services hold each
 * other through injected fields.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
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
     * Deletes floors with their rooms inside one transaction that rolls back on any exception.
     * Room ids are found by floor_id and removed through the room service first, then the floors
     * themselves are removed. An empty list does nothing, which also keeps an empty IN clause out
     * of the query; a null list throws on size().
     */
    @Transactional(rollbackFor = Exception.class)
    public void deletedAllByIds(List<String> ids) {
        if (ids.size() > 0) {
            // Only the id column is selected, so each map holds that one key; its value is turned
            // into a String for the room service.
            List<Map<String, Object>> mapList = dmModeDormLouFloorRoomService.listMaps(new QueryWrapper<DmModeDormLouFloorRoom>()
                    .in("floor_id", ids).select("id")

            );
            List<String> roomIds = new ArrayList<>();
            for (Map<String, Object> map : mapList) {
                roomIds.add(map.get("id").toString());
            }
            dmModeDormLouFloorRoomService.deletedAllByIds(roomIds);
            removeByIds(ids);
        }
    }

    /**
     * Lists the floors of building dto.getId() with their rooms and occupancy totals. Without a
     * status or type, every room is kept. Otherwise rooms are filtered per floor, and floors left
     * with no matching room are dropped from the result. Each floor's kept rooms are then split by
     * direction and summed into studentCount, ybCount and byCount.
     */
    public List<GetIdLouVo> getIdLou(GetLouDTO dto) {
        // The building may be missing; then louName and orientation stay unset on every floor.
        DmModeDormLou byId = dmModeDormLouService.getById(dto.getId());
        QueryWrapper<DmModeDormLouFloorRoom> wrapper = new QueryWrapper<DmModeDormLouFloorRoom>();
        // The aliases refer to the floor table in the mapper's join; grouping by floor id gives
        // one row per floor.
        wrapper.eq("dmdlf.is_deleted", 0);
        wrapper.eq("dmdlf.lou_id", dto.getId());
        wrapper.groupBy("dmdlf.id");
        List<GetIdLouVo> list = baseMapper.getIdlou(wrapper);
        List<GetIdLouVo> list2 = new ArrayList<>();
        if (ObjectUtil.isNotEmpty(list)) {
            for (GetIdLouVo vo : list) {
                if (ObjectUtil.isNotEmpty(byId)) {
                    vo.setLouName(byId.getLouDong());
                    vo.setOrientation(byId.getOrientation());
                }
                // The counters are declared per floor, so they restart at zero for each one, and
                // they only ever sum the rooms that end up in floorRooms.
                Integer yrzCount = 0;
                Integer ybCount = 0;
                Integer byCount = 0;
                List<floorRoomVo> floorRoomVos = dmModeDormLouFloorRoomService.floorRoom(vo.getId());
                // With neither status nor type set, this is the unfiltered path: empty floors stay
                // in the result here.
                if (!ObjectUtil.isNotEmpty(dto.getStatus()) && !StrUtil.isNotEmpty(dto.getType())) {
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
                } else {
                    // status: 1 = no occupants, 2 = partly occupied, 3 = fully occupied, 4 = has free beds
                    List<floorRoomVo> room = new ArrayList<>(10);
                    // count collects the free beds of kept rooms. For status 1 it adds the whole
                    // capacity; for status 2, 4 and a type alone it adds capacity minus occupied;
                    // for status 3 it adds nothing. For example, a room with count 4 and yrzCount
                    // 1 passes status 2 and 4 and adds 3. Every branch also requires roomType 1,
                    // so rooms of any other type never appear in a filtered result.
                    int count = 0;
                    for (floorRoomVo floor : floorRoomVos) {
                        if (ObjectUtil.isNotEmpty(floor)) {
                            // With a type and no status, a room is kept when its status string
                            // equals the type. Only its free beds are added to the free-bed count.
                            if (StrUtil.isNotEmpty(dto.getType()) && ObjectUtil.isEmpty(dto.getStatus())&&StrUtil.equals(floor.getStatus(), dto.getType())) {
                                if (ObjectUtil.isNotEmpty(floor.getRoomType()) && floor.getRoomType() == 1) {
                                    room.add(floor);
                                    count += floor.getCount() - floor.getYrzCount();
                                }
                            }


                                // Each status branch tests occupancy first and, when a type is
                                // given, also requires the room's status string to equal it. A
                                // status outside 1 to 4 matches no room, so every floor ends up
                                // removed.
                                if (ObjectUtil.isNotEmpty(dto.getStatus()) && dto.getStatus() == 1) {
                                    if (floor.getYrzCount() == 0 && StrUtil.isEmpty(dto.getType())) {
                                        if (ObjectUtil.isNotEmpty(floor.getRoomType()) && floor.getRoomType() == 1) {
                                            room.add(floor);
                                            count += floor.getCount();
                                        }
                                    } else if (floor.getYrzCount() == 0 && StrUtil.isNotEmpty(dto.getType())) {
                                        if (StrUtil.equals(floor.getStatus(), dto.getType())) {
                                            if (ObjectUtil.isNotEmpty(floor.getRoomType()) && floor.getRoomType() == 1) {
                                                room.add(floor);
                                                count += floor.getCount();
                                            }
                                        }
                                    }
                                }
                                if (ObjectUtil.isNotEmpty(dto.getStatus()) && dto.getStatus() == 2) {
                                    // Partly occupied means some but not all beds are taken. Both
                                    // values are Integer, so they are compared with equals rather
                                    // than by reference.
                                    if (floor.getYrzCount() != 0 && !floor.getYrzCount().equals(floor.getCount()) && StrUtil.isEmpty(dto.getType())) {
                                        if (ObjectUtil.isNotEmpty(floor.getRoomType()) && floor.getRoomType() == 1) {
                                            room.add(floor);
                                            count += floor.getCount() - floor.getYrzCount();
                                        }
                                    } else if (floor.getYrzCount() != 0 && !floor.getYrzCount().equals(floor.getCount()) && StrUtil.isNotEmpty(dto.getType())) {
                                        if (StrUtil.equals(floor.getStatus(), dto.getType())) {
                                            if (ObjectUtil.isNotEmpty(floor.getRoomType()) && floor.getRoomType() == 1) {
                                                room.add(floor);
                                                count += floor.getCount() - floor.getYrzCount();
                                            }
                                        }
                                    }
                                }
                                if (ObjectUtil.isNotEmpty(dto.getStatus()) && dto.getStatus() == 3) {
                                    if (floor.getYrzCount().equals(floor.getCount()) && StrUtil.isEmpty(dto.getType())) {
                                        if (ObjectUtil.isNotEmpty(floor.getRoomType()) && floor.getRoomType() == 1) {
                                            room.add(floor);
                                        }
                                    } else if (floor.getYrzCount().equals(floor.getCount()) && StrUtil.isNotEmpty(dto.getType())) {
                                        if (StrUtil.equals(floor.getStatus(), dto.getType())) {
                                            if (ObjectUtil.isNotEmpty(floor.getRoomType()) && floor.getRoomType() == 1) {
                                                room.add(floor);
                                            }
                                        }
                                    }
                                }
                                if (ObjectUtil.isNotEmpty(dto.getStatus()) && dto.getStatus() == 4) {
                                    // Free beds exist whenever occupied is below capacity, so this
                                    // takes status 1 and status 2 rooms alike.
                                    if ((floor.getYrzCount() < floor.getCount()) && StrUtil.isEmpty(dto.getType())) {
                                        if (ObjectUtil.isNotEmpty(floor.getRoomType()) && floor.getRoomType() == 1) {
                                            room.add(floor);
                                            count += floor.getCount() - floor.getYrzCount();
                                        }
                                    } else if ((floor.getYrzCount() < floor.getCount()) && StrUtil.isNotEmpty(dto.getType())) {
                                        if (StrUtil.equals(floor.getStatus(), dto.getType())) {
                                            if (ObjectUtil.isNotEmpty(floor.getRoomType()) && floor.getRoomType() == 1) {
                                                room.add(floor);
                                                count += floor.getCount() - floor.getYrzCount();
                                            }
                                        }
                                    }
                                }
                        }
                    }
                    // Full rooms have no free beds, so both free counts are forced to zero instead
                    // of taking count and room.size().
                    if (ObjectUtil.isNotEmpty(dto.getStatus()) && dto.getStatus() == 3) {
                        vo.setNullFloor(0);
                        vo.setNullBed(0);
                    }
                    // For status 1, 2 or 4, or a type alone, nullBed is the free-bed sum and
                    // nullFloor is the number of kept rooms. For example, two kept rooms with 3
                    // and 1 free beds give nullBed 4 and nullFloor 2.
                    if (ObjectUtil.isNotEmpty(dto.getStatus()) && (dto.getStatus() == 2 || dto.getStatus() == 1 || dto.getStatus() == 4) || (StrUtil.isNotEmpty(dto.getType()) && ObjectUtil.isEmpty(dto.getStatus()))) {
                        vo.setNullBed(count);
                        vo.setNullFloor(room.size());
                    }
                    vo.setSumCount(room.size());
                    vo.setFloorRooms(room);
                    if (ObjectUtil.isNotEmpty(room)) {
                        for (floorRoomVo roomVo : room) {
                            if (ObjectUtil.isNotEmpty(roomVo)) {
                                yrzCount = yrzCount + roomVo.getYrzCount();
                                ybCount = ybCount + roomVo.getYbCount();
                                byCount = byCount + roomVo.getByCount();
                            }
                        }
                    }
                    // In filtered mode a floor with no kept room is collected for removal. The
                    // removal waits until after the loop, because removing from list inside its
                    // for-each would throw ConcurrentModificationException.
                    if (ObjectUtil.isEmpty(vo.getFloorRooms()) || vo.getSumCount() == 0) {
                        list2.add(vo);
                    }

                }
                // Kept rooms are grouped by direction, and rooms with a null direction are left
                // out. Only directions 0 to 4 are stored, each sorted by ascending sort value. A
                // direction with no rooms leaves its list null.
                Map<Integer, List<floorRoomVo>> groupedByDirection = vo.getFloorRooms().stream()
                        .filter(floorRoomVo -> floorRoomVo.getDirection() != null)
                        .collect(Collectors.groupingBy(floorRoomVo::getDirection));
                List<floorRoomVo> group1 = groupedByDirection.get(1);
                List<floorRoomVo> group2 = groupedByDirection.get(2);
                List<floorRoomVo> group3 = groupedByDirection.get(3);
                List<floorRoomVo> group4 = groupedByDirection.get(4);
                List<floorRoomVo> group0 = groupedByDirection.get(0);
                if (group1 != null) {
                    group1.sort(Comparator.comparingInt(floorRoomVo::getSort));
                }
                if (group2 != null) {
                    group2.sort(Comparator.comparingInt(floorRoomVo::getSort));
                }
                if (group3 != null) {
                    group3.sort(Comparator.comparingInt(floorRoomVo::getSort));
                }
                if (group4 != null) {
                    group4.sort(Comparator.comparingInt(floorRoomVo::getSort));
                }
                if (group0 != null) {
                    group0.sort(Comparator.comparingInt(floorRoomVo::getSort));
                }

                vo.setFloorRooms1(group1);
                vo.setFloorRooms2(group2);
                vo.setFloorRooms3(group3);
                vo.setFloorRooms4(group4);
                vo.setFloorRooms0(group0);
                // The totals cover all kept rooms, including those with a null or unlisted
                // direction.
                vo.setStudentCount(yrzCount);
                vo.setYbCount(ybCount);
                vo.setByCount(byCount);
            }
        }
        list.removeAll(list2);
        return list;
    }

    /**
     * Home-page overload: lists the floors of building dto.getId(), scoped by collegeId in the
     * mapper. Each floor gets its rooms from getFloorHome, and a null or empty result is replaced
     * by a new empty list, so floor is never null.
     */
    public List<GetLouHomeVo> getIdLou(com.welsatec.app.pojos.dto.home.GetLouDTO dto) {
        QueryWrapper<DmModeDormLou> wrapper = new QueryWrapper<DmModeDormLou>();
        wrapper.eq("dmdlf.is_deleted", 0);
        wrapper.eq("dmdlf.lou_id", dto.getId());
        wrapper.groupBy("dmdlf.id");
        List<GetLouHomeVo> list = baseMapper.getIdLou(wrapper, dto.getCollegeId());
        for (GetLouHomeVo lou : list) {
            // Each row here is a floor, so its id is the value getFloorHome matches against
            // floor_id.
            List<GetFloorHomeVo> home = getFloorHome(lou.getId(), dto.getCollegeId());
            if (ObjectUtil.isEmpty(home)) {
                home = new ArrayList<>();
            }
            lou.setFloor(home);
        }

        return list;
    }

    /**
     * Returns the non-deleted rooms of floor id, one row per room. The dmd.is_deleted condition
     * sits in the WHERE clause, so rooms with no non-deleted dmd row drop out.
     */
    public List<GetFloorHomeVo> getFloorHome(String id, String collegeId) {
        QueryWrapper<DmModeDormLouFloorRoom> wrapper = new QueryWrapper<DmModeDormLouFloorRoom>();
        wrapper.eq("dmdlfr.is_deleted", 0);
        wrapper.eq("dmd.is_deleted", 0);
        wrapper.eq("dmdlfr.floor_id", id);
        wrapper.groupBy("dmdlfr.id");
        return baseMapper.getFloorHome(wrapper, collegeId);
    }

    /**
     * Returns the non-deleted dmd rows of room id. The dmscc.id filter applies only when collegeId
     * is non-empty; otherwise rows of every college are returned.
     */
    public List<GetBedHomeVo> getBedHome(String id, String collegeId) {
        QueryWrapper<DmModeDorm> wrapper = new QueryWrapper<DmModeDorm>();
        wrapper.eq("dmd.is_deleted", 0);
        if (StrUtil.isNotEmpty(collegeId)) {
            wrapper.eq("dmscc.id", collegeId);
        }


        wrapper.eq("dmd.room_id", id);
        return baseMapper.getBedHome(wrapper);
    }

    /**
     * Returns the single value the mapper finds for building louId. When it finds none, or two or
     * more different values, the result is "3", which sexFloor treats as matching any student.
     */
    public String sexType(String louId) {
        List<String> type = baseMapper.getSexType(louId);
        if (type.size() == 1) {
            return type.get(0);
        } else {
            return "3";
        }
    }

    /**
     * Returns true at the first student whose sex, turned into a string, differs from sex. A null
     * student sex becomes "null" and so counts as differing. It returns false when there are no
     * students, or when sex is "3", which turns the check off.
     */
    public boolean sexFloor(Integer id, String sex) {

        List<DmModeStudent> list = baseMapper.sexFloor(id);
        if (list.size() > 0) {
            for (DmModeStudent student : list) {
                if (!StrUtil.equals("3", sex)) {
                    if (!StrUtil.equals(sex, student.getSex() + "")) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * The room service's base mapper is cast to the room mapper so its custom updateType statement
     * can be called.
     */
    public void updateType(Integer id, String userType, Integer sex) {
        ((DmModeDormLouFloorRoomMapper) dmModeDormLouFloorRoomService.getBaseMapper()).updateType(id, userType, sex);
    }

    /**
     * Writes the same religious and room_size_type values to every non-deleted room of the floor
     * in a single UPDATE.
     */
    public void batchEditRoom(BatchEditRoomDTO dto) {
        dmModeDormLouFloorRoomService.update(new UpdateWrapper<DmModeDormLouFloorRoom>()
                .eq("is_deleted", 0)
                .eq("floor_id", dto.getFloorId())
                .set("religious", dto.getReligious())
                .set("room_size_type", dto.getRoomSizeType())
        );
    }
}
