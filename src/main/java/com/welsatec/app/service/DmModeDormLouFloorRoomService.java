/*
 * Manages dormitory rooms on a floor: deleting rooms together with their beds, counting rooms,
 * building a room's campus/building/floor/room path, saving a room while keeping its beds in step,
 * and keeping a per-direction sort order. Bed, floor and building services are reached by chaining
 * getters from the injected campus service. saveRoom calls positionToSort when a drag position is
 * supplied, and nullToDefaultSort and allToDefaultSort both hand their selected rooms to
 * defaultSort. defaultSort groups rooms by building, floor and direction and renumbers them by
 * room number. All writes go through the MyBatis-Plus methods inherited from ServiceImpl.
 */
package com.welsatec.app.service;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDormLouFloorRoomMapper;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.dto.SaveRoomDTO;
import com.welsatec.app.pojos.vo.campus.CountNameVo;
import com.welsatec.app.pojos.vo.campus.floorRoomVo;
import com.kepai.base.config.exception.ApiException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DmModeDormLouFloorRoomService extends ServiceImpl<DmModeDormLouFloorRoomMapper, DmModeDormLouFloorRoom> {

    /**
     * Entry point to the campus, building, floor, student and bed services; every cross-table call
     * in this class starts from this field.
     */
    @Autowired
    DmModeSchoolCampusService dmModeSchoolCampusService;

    public DmModeSchoolCampusService getDmModeSchoolCampusService() {
        return dmModeSchoolCampusService;
    }

    /**
     * An empty list does nothing. Bed ids are collected by room_id and deleted through the bed
     * service before the rooms themselves are removed. The transaction rolls back both steps if
     * either one throws.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deletedAllByIds(List<String> ids) {

        if (ids.size() > 0) {
            // Only the id column is selected, so each map holds just the bed id used for the batch
            // delete.
            List<Map<String, Object>> mapList = dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().listMaps(new QueryWrapper<DmModeDorm>().in("room_id", ids).select("id"));
            List<String> bedIds = new ArrayList<>();
            for (Map<String, Object> map : mapList) {
                bedIds.add(map.get("id").toString());
            }
            dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().deletedAllByIds(bedIds);

            removeByIds(ids);
        }


    }


    /**
     * The count is the size of whatever list the mapper returns for this id. "房间" is the label
     * shown beside it.
     */
    public CountNameVo getCountName(String id) {


        List<String> count = getBaseMapper().getCountName(id);

        return new CountNameVo(count.size(), "房间");
    }

    /**
     * Unlike getCountName, the mapper returns the number directly, and it is passed through
     * unchanged.
     */
    public CountNameVo getCountNameWithZeroDorm(String id) {


        Integer count = getBaseMapper().getCountNameWithZeroDorm(id);

        return new CountNameVo(count, "房间");
    }

    /**
     * The conditions use the dmdlfr alias, so the mapper's floorRoom SQL must alias the room table
     * that way. Grouping by room id collapses joined rows to one per room.
     */
    public List<floorRoomVo> floorRoom(Integer id) {
        QueryWrapper<DmModeDormLouFloorRoom> wrapper = new QueryWrapper<>();
        wrapper.eq("dmdlfr.is_deleted", 0);
        wrapper.eq("dmdlfr.floor_id", id);
        wrapper.groupBy("dmdlfr.id");

        return getBaseMapper().floorRoom(wrapper);
    }


    /**
     * 获取该room_id的具体路径
     *
     * @return 校区/栋别/楼层/房间
     */
    public String getPath(Integer id) {
        // Walks room → floor → building → campus. A missing record at any level returns null
        // rather than a partial path, e.g. campus "A", building "1", floor "3" and room "301" give
        // "A/1/3/301".
        DmModeDormLouFloorRoom room = getById(id);
        String name = null;
        if (null != room) {
            DmModeDormLouFloor dm = dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getById(room.getFloorId());
            if (null != dm) {
                DmModeDormLou lou = dmModeSchoolCampusService.getDmModeDormLouService().getById(dm.getLouId());
                if (null != lou) {
                    DmModeSchoolCampus byId = dmModeSchoolCampusService.getById(lou.getCampusId());
                    if (byId != null) {
                        name = byId.getName() + "/" + lou.getLouDong() + "/" + dm.getFloor() + "/" + room.getRoomNo();
                    }
                }

            }
        }

        return name;
    }


    /**
     * 保存房间
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveRoom(SaveRoomDTO dto) {
        // 查询楼层编号是否有误
        DmModeDormLouFloor floor = SpringUtil.getBean(DmModeDormLouFloorService.class).getById(dto.getFloorId());
        // Validation throws when the floor id matches no record, so the floor's building id can be
        // copied onto the room below.
        Validator.validateNotNull(floor, "楼层编号有误");

        // 查询同楼层下是否已有同名房间
        DmModeDormLouFloorRoom one = getOne(new QueryWrapper<DmModeDormLouFloorRoom>()
                .eq("is_deleted", 0)
                .eq("floor_id", dto.getFloorId())
                .eq("room_no", dto.getRoomName())
                .eq("room_type", 1)
                .ne(ObjectUtil.isNotEmpty(dto.getId()), "id", dto.getId())
                .last("limit 1")
        );
        // 房间已经存在，且为房间，则不能添加
        if (ObjectUtil.equal(dto.getRoomType(), 1)) {
            if (ObjectUtil.isNotEmpty(one)) {
                throw new ApiException("房间已经存在");
            }
        }
        DmModeDormLouFloorRoom oldRoom=null;
        // An edit needs the stored room; its sort is reused below and its old type decides the
        // type-change branch.
        if (ObjectUtil.isNotEmpty(dto.getId())){
            oldRoom = getById(dto.getId());
            Validator.validateNotNull(oldRoom, "房间不存在");
        }
        Integer sort = null;

        // Sort priority: a position is resolved by positionToSort, where null means the position
        // was invalid and raises "排序失败". Otherwise an edit keeps the old sort, and a new room
        // starts at 1.
        if (ObjectUtil.isNotEmpty(dto.getPosition())){
            sort= positionToSort(dto);
            Validator.validateNotNull(sort, "排序失败");
        }else if (oldRoom!=null){
            sort = oldRoom.getSort();
        }else {
            sort =1;
        }

        // 保存房间
        one = new DmModeDormLouFloorRoom();
        // The entity is rebuilt from the DTO, dropping the duplicate found above. The explanation
        // text is left out here and written only inside the branches that need it.
        one.setId(dto.getId());
        one.setFloorId(NumberUtil.parseInt(dto.getFloorId()));
        one.setSex(dto.getSex());
        one.setLouId(floor.getLouId());
        one.setRoomNo(dto.getRoomName());
        one.setStatus(dto.getStatus());
        one.setUserType(dto.getUserType());
        one.setDirection(dto.getDirection());
        one.setRoomType(dto.getRoomType());
        one.setLockedStatus(dto.getLockedStatus());
        one.setSort(sort);
        one.setRoomSizeType(dto.getRoomSizeType());
        one.setReligious(dto.getReligious());


        // 床位添加
        if ((ObjectUtil.isEmpty(dto.getId()) && dto.getRoomType() == 1)
                || (dto.getRoomType() == 1 && ObjectUtil.isNotEmpty(one) && one.getRoomType() != 1)) { // 添加的为床位
            // 说明为添加

            // 房间改动
            one.setExplain(dto.getExplain());
            // 添加房间
            save(one);
            // 添加床位
            if (ObjectUtil.isNotEmpty(dto.getBedCount())) {
                // save has filled the new room's id, which each bed uses as its room_id. Beds are
                // numbered "1" through bedCount; for example, bedCount 4 creates beds 1, 2, 3 and
                // 4.
                for (int i = 1; i <= dto.getBedCount(); i++) {
                    DmModeDorm dorm = new DmModeDorm();
                    dorm.setNumber(i + "");
                    dorm.setRoomId(one.getId());
                    dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().save(dorm);
                }
            }
        } else if (ObjectUtil.isNotEmpty(dto.getId()) && dto.getRoomType() == 1 && one.getRoomType() == 1) { // 修改了房间也是床位 ==》这里不能改他再底下的床位状态
            // 说明是修改，要让底下的床位跟这个改

            // 查询修改之前有多少床位
            if (ObjectUtil.isNotEmpty(dto.getBedCount())) {
                // Counts live beds of the room. The same wrapper is narrowed to occupied beds
                // further down.
                QueryWrapper<DmModeDorm> wrapper = new QueryWrapper<DmModeDorm>().eq("is_deleted", 0).eq("room_id", dto.getId());
                int count = dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().count(wrapper);
                if (count < dto.getBedCount()) { // 修改后多了床位
                    // 导致了床位的增加
                    int a = count;
                    // New numbers continue after the current count and skip numbers already in
                    // use. With beds "1" and "3" (count 2) and a target of 4, a goes 3→4, then 5,
                    // giving beds 4 and 5.
                    List<String> numbers = dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().list(wrapper).stream().map(DmModeDorm::getNumber).collect(Collectors.toList());
                    for (int i = 0; i < dto.getBedCount() - count; i++) {
                        a++;
                        while (numbers.contains(a + "")) {
                            a++;
                        }
                        DmModeDorm dorm = new DmModeDorm();
                        dorm.setNumber(a + "");
                        dorm.setRoomId(dto.getId());
                        dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().save(dorm);
                    }
                } else { // 修改后床位不变或减少
                    // 如果有入住 ，则不能修改床位，不然入住信息丢失了
                    wrapper.eq("state", 1);
                    // The wrapper now also requires state 1, so this counts occupied beds. The
                    // edit is refused when more beds are occupied than the new total allows, e.g.
                    // 3 occupied with a target of 2.
                    int count1 = dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().count(wrapper);
                    if (count1 > dto.getBedCount()) {
                        throw new ApiException("有" + count1 + "人入住，无法编辑床位");
                    }
                    // 找到这么多床位比现在床位少的数量
                    List<DmModeDorm> list = dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().list(new QueryWrapper<DmModeDorm>()
                            .eq("is_deleted", 0)
                            .eq("room_id", dto.getId())
                            .eq("state", 0)
                            .last("limit " + (count - dto.getBedCount())) // 禁止查询已入住床位
                    );

                    for (DmModeDorm bed : list) {
                        dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().removeById(bed.getId());
                    }
                }
            }

            // The explanation is written through the update wrapper so that status 0 stores an
            // explicit null. The status is compared as text, so an Integer 0 and the string "0"
            // both clear it.
            UpdateWrapper<DmModeDormLouFloorRoom> updateWrapper = new UpdateWrapper<DmModeDormLouFloorRoom>().eq("id", one.getId());
            String value = "0";
            if (StrUtil.equals(value, dto.getStatus() + "")) { // 状态为0时清空说明
                updateWrapper.set("`explain`", null);
            } else {
                updateWrapper.set("`explain`", dto.getExplain());
            }
            // 修改房间
            getBaseMapper().update(one, updateWrapper);
        } else if (ObjectUtil.isNotEmpty(dto.getId()) && dto.getRoomType() != 1 && ObjectUtil.equal(oldRoom.getRoomType(), 1)) {
            /**本身是床位，变成公区类型房间，把床位删掉**/

            List<DmModeDorm> list = dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().list(new QueryWrapper<DmModeDorm>()
                    .eq("is_deleted", 0)
                    .eq("room_id", dto.getId())
                    .eq("state", 0)
            );

            for (DmModeDorm bed : list) {
                dmModeSchoolCampusService.getDmModeDormLouService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().removeById(bed.getId());
            }
            updateById(one);
        } else {

            // Covers new rooms whose type is not 1, and edits of rooms that were not type 1 and
            // are still not type 1; no beds are touched.
            saveOrUpdate(one);
        }


    }

    /**
     * 将跳转后的位置信息转换为房间的sort
     */
    public Integer positionToSort(SaveRoomDTO dto) {
        //first、last、"前id,后id"、单个数字 分别代表 拖拽到第一个位置、最后一个位置、两个房间之间、直接指定sort
        String position = dto.getPosition();
        Integer direction = dto.getDirection();
        String floorId = dto.getFloorId();

        // A null result makes saveRoom fail with "排序失败".
        if (ObjectUtil.isEmpty(position) || ObjectUtil.isEmpty(direction) || ObjectUtil.isEmpty(floorId)){
            return null;
        }

        // The incoming sort is only used to skip reordering when a "first" drop lands on a room
        // that is already first.
        Integer sort = ObjectUtil.isEmpty(dto.getSort())?0:dto.getSort();


        //获取该楼层下的按sort 正序排列的全部房间
        List<DmModeDormLouFloorRoom> floorRooms = this.list(new QueryWrapper<DmModeDormLouFloorRoom>().eq("is_deleted", 0).eq("floor_id", floorId).orderByAsc("sort"));

        //根据direction分组组成新的map对象
        Map<Integer, List<DmModeDormLouFloorRoom>> groupedByDirection = floorRooms.stream()
                .filter(room -> room.getDirection() != null)
                .collect(Collectors.groupingBy(DmModeDormLouFloorRoom::getDirection));

        //转换成id->room 的map对象
        Map<Integer, DmModeDormLouFloorRoom> groupedById = floorRooms.stream()
                .collect(Collectors.toMap(DmModeDormLouFloorRoom::getId, room -> room));

        //取出特定direction下组成的房间列表
        List<DmModeDormLouFloorRoom> directionGroup = groupedByDirection.get(direction);

        // Rooms without a direction belong to no group. When no room on the floor shares this
        // direction, the room is alone and gets 1.
        if (directionGroup!=null && !directionGroup.isEmpty()){
            // 确保房间列表按sort排序 升序
            directionGroup.sort(Comparator.comparing(DmModeDormLouFloorRoom::getSort, Comparator.nullsFirst(Comparator.naturalOrder())));
        }else {
            return 1;
        }

        // Matching is exact, so only lowercase "first" and "last" are recognised.
        if (position.equals("first")){

            //如果初始位置已经是first,则返回sort为1
            if (sort == 1){
                return 1;
            }

            //全部重新排序自增sort
            sort = 1;

            // Every room in the direction group is pushed down to i+2 and saved, leaving slot 1
            // free; three rooms become 2, 3 and 4, and the method returns 1.
            for (int i = 0; i < directionGroup.size(); i++) {
                DmModeDormLouFloorRoom room = directionGroup.get(i);
                room.setSort(i + 2);
            }

            updateBatchById(directionGroup);
        }else if (position.equals("last")){
            //该direction下的最后一个元素的sort+1,是最新的sort
            sort = 1+directionGroup.get(directionGroup.size() - 1).getSort();
        }else {

            // 分割字符串
            String[] split = position.split(",");

            // A "beforeId,afterId" pair must parse as integers and name rooms on this floor with
            // non-null sorts where before < after; otherwise the result is null. The rooms are
            // looked up across the whole floor, but only the direction group is shifted.
            if (split.length ==2 ){
                // 判断两个字符串都是整数

                if (!NumberUtil.isInteger(split[0])){
                    return null;
                }

                if (!NumberUtil.isInteger(split[1])){
                    return null;
                }

                //拿到前后两个room的id
                Integer beforeId = NumberUtil.parseInt(split[0]);
                Integer afterId = NumberUtil.parseInt(split[1]);

                //从groupedById 分别拿出来
                DmModeDormLouFloorRoom before = groupedById.get(beforeId);
                DmModeDormLouFloorRoom after = groupedById.get(afterId);

                if (before != null && after!=null){
                    if (before.getSort()==null || after.getSort()==null){
                        return null;
                    }
                }else {
                    return null;
                }

                if (before.getSort() >= after.getSort()){
                    return null;
                }

                //新sort =  before的sort+1
                sort  = 1+before.getSort();


                //要在before之后添加的元素，所以要把before的sort之后的元素都+1
                //为什么用 List<> 因为lambda 表达式要求只读，这样可以使它们自身可变
                List<DmModeDormLouFloorRoom>  saveRooms = new ArrayList<>();

                directionGroup.forEach(room -> {

                    if (room.getSort() != null && room.getSort() > before.getSort()) {
                        room.setSort(room.getSort() + 1);
                        saveRooms.add(room);
                    }
                });

                // Only the rooms whose sort actually moved are written back.
                if (!saveRooms.isEmpty()){
                    updateBatchById(saveRooms);
                }

            }else if (split.length == 1){
                // 判断是不是整数
                if (!NumberUtil.isInteger(split[0])){
                    return null;
                }

                // 直接作为sort
                sort  = NumberUtil.parseInt(split[0]);
            }else {
                // More than two comma-separated parts, or an empty split, is rejected.
                return null;
            }

        }

        return sort;
    }

    /**
     * 将所有sort为null的补全sort
     */
    public Integer nullToDefaultSort() {
        // 将所有sort为null的补全sort
        List<DmModeDormLouFloorRoom> allRooms = this.list(new QueryWrapper<DmModeDormLouFloorRoom>()
                .eq("is_deleted", 0)
                .isNotNull("lou_id")
                .isNotNull("floor_id")
                .isNull("sort")
                .orderByAsc("room_no"));

        // Only rooms with a building and floor but no sort are renumbered. Numbering starts at 1
        // among these rooms alone, without regard to rooms that already have a sort.
        return defaultSort(allRooms);
    }

    /**
     *
     * 将所有数据的sort修复一遍
     */
    public  Integer allToDefaultSort() {
        // Every live room with a building and floor is renumbered from scratch.
        List<DmModeDormLouFloorRoom> allRooms = this.list(new QueryWrapper<DmModeDormLouFloorRoom>()
                .eq("is_deleted", 0)
                .isNotNull("lou_id")
                .isNotNull("floor_id")
                .orderByAsc("room_no"));
        return defaultSort(allRooms);
    }


    private Integer defaultSort(List<DmModeDormLouFloorRoom> allRooms) {

        // Nothing is saved for an empty list, and 0 is reported as the count.
        if (allRooms.isEmpty()) {
            return 0;
        }

        allRooms.forEach(room ->{

            // A missing direction comes from the room number's last character: an odd digit gives
            // 1, an even digit or a non-digit gives 2. So "305" → 1, "306" → 2 and "30A" → 2.
            // Filling it first also keeps direction-based grouping from meeting a null key.
            if (ObjectUtil.isNull(room.getDirection())){
                String roomNo = room.getRoomNo();

                //默认房间direction为2
                room.setDirection(2);


                if (StrUtil.isNotBlank(roomNo)){
                    String lastCharStr = roomNo.substring(roomNo.length() - 1);

                    //房间号最后一位是数字的情况

                    if (lastCharStr.matches("\\d")){
                        int lastChar = Integer.parseInt(lastCharStr);
                        if (lastChar % 2 == 0) {
                            // 如果最后一位数字是偶数，设置Direction为2

                            room.setDirection(2);
                        } else {
                            // 如果最后一位数字是奇数，设置Direction为1
                            room.setDirection(1);
                        }
                    }
                }
            }

            //如果roomType为null的话，设置为1
            if (ObjectUtil.isNull(room.getRoomType())){
                // A missing type becomes 1.
                room.setRoomType(1);
            }

        });




        // 根据 louId 进行分组
        Map<Integer, List<DmModeDormLouFloorRoom>> groupedByLouId = allRooms.stream()
                .filter(room -> room.getLouId() != null) // 确保 louId 不为 null
                .collect(Collectors.groupingBy(DmModeDormLouFloorRoom::getLouId));

        // 对每个 louId 下的房间按 floorId 进行分组
        groupedByLouId.forEach((louId, louRooms) -> {
            Map<Integer, List<DmModeDormLouFloorRoom>> groupedByFloorId = louRooms.stream()
                    .filter(room -> room.getFloorId() != null) // 确保 floorId 不为 null
                    .collect(Collectors.groupingBy(DmModeDormLouFloorRoom::getFloorId));

            // 对每个 floorId 下的房间按 direction 进行进一步分组
            groupedByFloorId.forEach((floorId, floorRooms) -> {
                Map<Integer, List<DmModeDormLouFloorRoom>> groupedByDirection = floorRooms.stream()
                        .collect(Collectors.groupingBy(DmModeDormLouFloorRoom::getDirection));

                // 对每个 direction 分组下的房间按 roomNo 进行升序排序，并设置自递增的 sort 值
                groupedByDirection.forEach((direction, directionRooms) -> {
                    // 按 roomNo 升序排序
                    directionRooms.sort(Comparator.comparing(DmModeDormLouFloorRoom::getRoomNo));

                    // 自递增设置 sort 值
                    // 确保这个 direction 下有房间
                    if (!directionRooms.isEmpty()) {
                        // 从 1 开始自递增设置每个房间的 sort 值
                        for (int i = 0; i < directionRooms.size(); i++) {
                            DmModeDormLouFloorRoom room = directionRooms.get(i);
                            room.setSort(i + 1); // sort 值从 1 开始自递增
                        }
                    }
                });
            });
        });

        // Inferred directions and types are saved along with the new sorts. The return value is
        // the number of rooms passed in.
        saveOrUpdateBatch(allRooms);

        return allRooms.size();
    }

}
