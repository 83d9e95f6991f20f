/*
 * Manages dormitory beds: deleting beds, counting and listing them, looking up a bed or a student
 * for check-in, checking students in and out directly, and creating check-in or check-out
 * applications. Reads and writes go through this service's own mapper, while student, room,
 * building, change-record and application data are reached through the injected floor service and
 * the application service. The direct check-in and check-out methods update both the bed row and
 * the student row, write a change record and then recalculate the room's gender. The two
 * application methods only save an application and its step data, so bed and student rows stay as
 * they are.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDormMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeHouseApply;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.specialty.DmdDTO;
import com.welsatec.app.pojos.en.HouseApplyState;
import com.welsatec.app.pojos.vo.bed.BedAssignResultVo;
import com.welsatec.app.pojos.vo.bed.BedCancelResultVo;
import com.welsatec.app.pojos.vo.campus.CountNameVo;
import com.welsatec.app.pojos.vo.campus.getRoomVo;
import com.welsatec.app.pojos.vo.user.StudentDormVo;
import com.kepai.base.config.exception.ApiException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DmModeDormService extends ServiceImpl<DmModeDormMapper, DmModeDorm> {

    /**
     * Besides floor lookups, this bean is the route to the student, room, building and dorm-change
     * services through its getters, so most cross-table work in this class goes through it.
     */
    @Autowired
    DmModeDormLouFloorService dmModeDormLouFloorService;

    @Autowired
    VDormService vDormService;

    @Autowired
    DmModeHouseApplyService dmModeHouseApplyService;

    /**
     * Deletes beds only when none of the given ids has state 1, which per the check-in method's
     * comment means occupied; one occupied bed blocks the whole batch. An empty list does nothing.
     */
    public void deletedAllByIds(List<String> ids) {
        if (ids.size() > 0) {
            QueryWrapper<DmModeDorm> queryWrapper = new QueryWrapper<>();
            queryWrapper.in("id", ids);
            queryWrapper.and(e -> {
                e.eq("state", 1);
            });
            List<DmModeDorm> list = list(queryWrapper);
            if (list.size() > 0) {
                throw new ApiException("有未退宿床位，请先操作退宿");
            }
            // Reached only when the state-1 query found no rows, so every bed removed here is in
            // state 0 or has no such row.
            this.removeByIds(ids);
        }
    }

    /**
     * 获得总数量
     * @param id 区域id
     * @return
     */
    public CountNameVo getCountName(String id) {

        // Counts non-deleted rows of the bed view, optionally within one area; a null or empty id
        // counts beds in every area.
        QueryWrapper<VDorm> wrapper = new QueryWrapper<>();
        wrapper.eq("is_deleted", 0);
        if(StrUtil.isNotEmpty(id)){
            wrapper.eq("area_id",id);
        }

        Integer count = vDormService.count(wrapper);

        return new CountNameVo(count,"床位");
    }

    /**获得房间内的床位
     * @param id 房间id
     * @return
     */
    public List<getRoomVo> getroom(Integer id) {
        // Columns carry the dmd alias because the mapper's getRoom query joins other tables; the
        // same wrapper form is reused in the check-in method.
        QueryWrapper<DmModeDorm> wrapper = new QueryWrapper<>();
        wrapper.eq("dmd.is_deleted", 0);

        if(null != id){
            wrapper.eq("dmd.room_id", id);
            // The room path is fetched once and copied onto every bed of the room, since all beds
            // returned share the same room.
            String path = dmModeDormLouFloorService.getDmModeDormLouFloorRoomService().getPath(id);
            // Ordering by state descending lists beds in state 1 before beds in state 0, for
            // example states 0,1,0 come back as 1,0,0.
            wrapper.orderByDesc("dmd.state");
            List<getRoomVo> room = getBaseMapper().getRoom(wrapper);
            if(room.size()!=0){
                for (getRoomVo roomVo : room){
                    roomVo.setAddress(path);
                    // Beds with no student get the placeholder name; a student id whose student
                    // row is not found leaves name, phone and grade unset.
                    if(null ==  roomVo.getStudentId()){
                        roomVo.setStudentName("空闲");
                    }else{
                        DmModeStudent byId = dmModeDormLouFloorService.getDmModeStudentService().getById(roomVo.getStudentId());
                        if(null !=byId){
                            roomVo.setStudentName(byId.getName());
                            roomVo.setPhone(byId.getPhone());
                            roomVo.setGrade((byId.getGrade()));
                        }

                    }
                }
            }
            return room;
        }else {
           // A null room id is rejected instead of listing beds from every room.
           throw  new ApiException("请传id");
        }
    }

    public StudentDormVo getBed(String roomId) {
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        // With an empty roomId no room filter is added, so the limit 1 query returns the first
        // non-deleted row of the mapper's query from any room.
        wrapper.eq("dmd.is_deleted", 0);
        if(ObjectUtil.isNotEmpty(roomId)){
            wrapper.eq("dmd.room_id", roomId);
        }
        wrapper.last("limit 1");

        StudentDormVo bed = getBaseMapper().getBed(wrapper);
        //获得楼栋性别
        if (bed != null) {
            // The building's gender type is filled in separately from the mapper row; editDmd
            // compares it with the floor gender and the student's sex.
            bed.setSexType(dmModeDormLouFloorService.sexType(bed.getLouId()));
        }
        return bed;
    }

    public StudentDormVo getStudent(String studentId) {
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        // Only non-deleted students with a null classification_id can be found; a student with a
        // classification returns null, and editDmd then rejects them as not found.
        wrapper.eq("dms.is_deleted", 0);
        wrapper.isNull(" dms.classification_id");

        if(ObjectUtil.isNotEmpty(studentId)){
            wrapper.eq("dms.id",studentId);
        }
        wrapper.last("limit 1");

        StudentDormVo student = getBaseMapper().getStudent(wrapper);
        return student;
    }

    /**
     * 状态： 0 退宿   1 入住
     * 入住
     * @param dmdDTO
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public Integer editDmd(DmdDTO dmdDTO) {
        //寝室变化记录Id
        Integer changeId=null;
        // Here id is a room id, unlike assignCancelAndCreateApply where id is a student id.
        if(ObjectUtil.isEmpty(dmdDTO.getId())){
            throw new ApiException("填写id");
        }
        if(ObjectUtil.isEmpty(dmdDTO.getStudentId())){
            throw new ApiException("未填写学生id");
        }

        // 检查目标房间是否被锁定
        Boolean bedStudent = dmModeDormLouFloorService.getDmModeStudentService().getBaseMapper().ifStatus(null, dmdDTO.getId() + "");
        // The room id is passed as the second argument with the bed argument null; cancel passes a
        // bed id in the first position instead. A true result stops check-in before anything is
        // written.
        if (bedStudent) {
            throw new ApiException("房间已被锁定，无法操作，请先到房间管理进行解锁");
        }
        //获得床位信息
        StudentDormVo dormVo = this.getBed(dmdDTO.getId() + "");
        if (ObjectUtil.isEmpty(dormVo)) {
            throw new ApiException("找不到床位信息");
        }

        //获得用户信息
        StudentDormVo studentVo = this.getStudent(dmdDTO.getStudentId() + "");
        if (ObjectUtil.isEmpty(studentVo)) {
            throw new ApiException("找不到用户信息");
        }

        //判断性别
        if (!StrUtil.equals("3", dormVo.getSexType())) {
            if (!StrUtil.equals(studentVo.getSex() + "", dormVo.getFloorSex()) ||
                    !StrUtil.equals(studentVo.getSex() + "", dormVo.getSexType())) {
                throw new ApiException("学生性别不符，无法入住");
            }
        } else {
            if (!StrUtil.equals("3", dormVo.getFloorSex()) &&
                    !StrUtil.equals(studentVo.getSex() + "", dormVo.getFloorSex())) {
                throw new ApiException("学生性别不符，无法入住");
            }
        }

        if(ObjectUtil.isNotEmpty(dmdDTO.getId())){

            QueryWrapper<DmModeDorm> wrapper = new QueryWrapper<>();
            wrapper.eq("dmd.is_deleted", 0);
            wrapper.eq("dmd.student_id", dmdDTO.getStudentId());

            // Any non-deleted bed already holding this student blocks a second check-in, so a
            // student occupies at most one bed through this path.
            List<getRoomVo> room = getBaseMapper().getRoom(wrapper);
            int size = room.size();
            if(size>0){
                throw  new ApiException("学生已入住");
            }else{

                wrapper = new QueryWrapper<>();
                wrapper.eq("dmd.is_deleted", 0);
                wrapper.eq("dmd.room_id", dmdDTO.getId());


                // All non-deleted beds of the target room, in the mapper's order; the first one in
                // state 0 is taken.
                List<getRoomVo> dmd = getBaseMapper().getRoom(wrapper);

                // If every bed in the room has state 1, the loop ends without writing anything and
                // the method returns null rather than throwing.
                for (getRoomVo dm : dmd){
                    if(dm.getState()==0){

                        // A fresh entity holding only id, number, state, student and room is used
                        // for the update, so the other bed columns are not copied from the view
                        // row.
                        DmModeDorm dmModeDorm= new DmModeDorm();
                            //设置空闲床位的入住信息
                            dmModeDorm.setId(dm.getId());
                            dmModeDorm.setNumber(dm.getNumber());
                            dmModeDorm.setState(1);
                            dmModeDorm.setStudentId(dmdDTO.getStudentId());
                            dmModeDorm.setRoomId(dmdDTO.getId());
                                //重新更新数据    修改
                            getBaseMapper().updateById(dmModeDorm);

                            // The student row is updated to point back at the chosen bed, keeping
                            // bed.student_id and student.bed_id in step; cancel clears both sides
                            // again.
                            UpdateWrapper<DmModeStudent> updateWrapper = new UpdateWrapper<>();
                            updateWrapper.eq("id",dmdDTO.getStudentId());
                            DmModeStudent dmModeStudent=new DmModeStudent();
                            dmModeStudent.setBedId(dm.getId());
                            dmModeStudent.setState(1);
                            dmModeStudent.setStatus(1);
                            //修改状态
                            dmModeDormLouFloorService.getDmModeStudentService().update(dmModeStudent,updateWrapper);


                        QueryWrapper<DmStudentDormChange> wrapper1 = new QueryWrapper<>();
                        wrapper1.eq("student_id",dmdDTO.getStudentId());
                        wrapper1.eq("dorm_id",dm.getId());

                        wrapper.eq("is_deleted",0);
                        wrapper.last("limit 1");
                        DmStudentDormChange one = new DmStudentDormChange();

                        one.setStudentId(dmdDTO.getStudentId());
                        one.setDormId(dm.getId());
                        one.setType(0);
                        one.setRemark("学生入住");

                        // After save the generated id is read back into the record and returned as
                        // the method's result.
                        dmModeDormLouFloorService.getDmModeStudentService().getDmStudentDormChangeService().save(one);
                        changeId = one.getId();

                            //重新计算房间性别
                                    dmModeDormLouFloorService.getDmModeDormLouFloorRoomService().recalcRoomGender(dmdDTO.getId());
                                    break;

                    }
                }
            }
        }
        return changeId;
    }

    /**
     * 退宿
     * @param ids
     * @param outText
     * @param type
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public Integer cancel(List<String> ids, String outText, String type) {
        Integer changeId = null;
        // Here ids are student ids, not bed ids. A null or empty list is rejected before the loop.
        if (ObjectUtil.isEmpty(ids)) {
            throw new ApiException("未传入id");
        }

        for (String id : ids) {
            //根据学生编号获取学生信息
            DmModeStudent student = dmModeDormLouFloorService.getDmModeStudentService().getById(id);
            // 1. 判断学生是否存在, 以及是否有床位
            if (ObjectUtil.isNotEmpty(student) && ObjectUtil.isNotEmpty(student.getBedId())) {

                //判断目标房间是否被锁定
                Boolean bedStudent = dmModeDormLouFloorService.getDmModeStudentService().getBaseMapper().ifStatus(student.getBedId(), null);
                // A locked room throws mid-loop. With rollbackFor set to Exception, changes
                // already made for earlier students in the batch roll back as well.
                if (bedStudent) {
                    throw new ApiException("房间已被锁定，无法操作，请先到房间管理进行解锁");
                }
                //2. 根据床位id获取床位信息, 添加寝室变化信息, 并修改床位信息
                DmStudentDormChange change = new DmStudentDormChange();

                change.setStudentId(Integer.valueOf(id));
                change.setDormId(student.getBedId());
                change.setType(1);
                change.setQuitType(type);
                change.setRemark(outText);

                dmModeDormLouFloorService.getDmModeStudentService().getDmStudentDormChangeService().save(change);
                changeId = change.getId();

                Integer cancelRoomId = null;
                // The room id is read before the bed is cleared so the room's gender can be
                // recalculated afterwards; if the bed row is missing, the recalculation is
                // skipped.
                DmModeDorm cancelBed = getById(student.getBedId());
                if (cancelBed != null) {
                    cancelRoomId = cancelBed.getRoomId();
                }

                // set() writes explicit nulls, so student_id is really cleared and the bed returns
                // to state 0.
                this.update(new UpdateWrapper<DmModeDorm>()
                        .eq("is_deleted", 0)
                        .eq("id", student.getBedId())
                        .set("state", 0)
                        .set("student_id", null));

                //3. 修改用户信息
                UpdateWrapper<DmModeStudent> updateWrapper = new UpdateWrapper<>();
                updateWrapper.eq("id", id);
                // Clears the student's side of the link and resets state; the status column that
                // editDmd sets to 1 is not changed here.
                updateWrapper.set("state", 0).set("bed_id", null);
                dmModeDormLouFloorService.getDmModeStudentService().update(updateWrapper);

                if (cancelRoomId != null) {
                    dmModeDormLouFloorService.getDmModeDormLouFloorRoomService().recalcRoomGender(cancelRoomId);
                }

            }
        }
        // Holds the change id of the last student processed; it is null when no student in the
        // list had a bed.
        return changeId;
    }

    /**
     * 分配学生入住（自动创建申请单）
     * @param dmdDTO 包含 id(房间id), studentId(学生id), outText(备注)
     * @return 申请单ID和学生ID
     */
    @Transactional(rollbackFor = Exception.class)
    public BedAssignResultVo assignBedAndCreateApply(DmdDTO dmdDTO) {
        // 1. 获取学生信息
        DmModeStudent student = dmModeDormLouFloorService.getDmModeStudentService().getById(String.valueOf(dmdDTO.getStudentId()));
        if (student == null) {
            throw new ApiException("找不到学生信息");
        }

        // 2. 获取房间、楼层、楼栋信息
        DmModeDormLouFloorRoom room = (DmModeDormLouFloorRoom) dmModeDormLouFloorService.getDmModeDormLouFloorRoomService().getById(dmdDTO.getId().longValue());
        if (room == null) {
            throw new ApiException("找不到房间信息");
        }

        DmModeDormLouFloor floor = dmModeDormLouFloorService.getById(room.getFloorId());
        if (floor == null) {
            throw new ApiException("找不到楼层信息");
        }

        DmModeDormLou lou = dmModeDormLouFloorService.getDmModeDormLouService().getById(floor.getLouId());
        if (lou == null) {
            throw new ApiException("找不到楼栋信息");
        }

        // 3. 构建房间信息JSON
        JSONObject roomInfo = new JSONObject();
        roomInfo.put("roomId", room.getId());
        roomInfo.put("louId", lou.getId());
        roomInfo.put("louName", lou.getLouDong());
        roomInfo.put("floorId", floor.getId());
        roomInfo.put("floorName", floor.getFloor());
        roomInfo.put("roomNo", room.getRoomNo());
        roomInfo.put("roomType", room.getRoomType());
        roomInfo.put("roomSex", room.getSex());
        roomInfo.put("roomReligious", room.getReligious());
        roomInfo.put("roomSizeType", room.getRoomSizeType());

        // 4. 构建已选房源名称
        String selectedHouseName = lou.getLouDong() + room.getRoomNo();

        // 5. 创建申请单
        DmModeHouseApply apply = new DmModeHouseApply();
        apply.setStudentId(String.valueOf(dmdDTO.getStudentId()));
        apply.setStudentName(student.getName());
        apply.setStudentNumber(student.getStudentNumber());
        apply.setStudentPhone(student.getPhone());
        apply.setStudentSex(student.getSex());
        apply.setCollegeId(student.getCollegeId());
        apply.setLouId(String.valueOf(lou.getId()));
        apply.setSelectedHouseId(dmdDTO.getId().longValue());
        apply.setSelectedHouseName(selectedHouseName);
        apply.setApplyType("checkIn");  // 入住
        // The application starts directly in the SETTLEMENT state.
        apply.setCurrentState(HouseApplyState.SETTLEMENT);
        // Start time and payment start time are each set to the current time when the application
        // is built.
        apply.setApplyStartTime(new Date());
        apply.setPaymentTimeStart(new Date());
        apply.setOutText(dmdDTO.getOutText());
        apply.setRoomInfo(roomInfo.toJSONString());
        apply.setRefundMoneyActual(BigDecimal.ZERO);
        // Saving first fills in the generated id, which saveStepData and the result below read.
        dmModeHouseApplyService.save(apply);

        // 6. 保存步骤数据
        dmModeHouseApplyService.saveStepData(apply, "分配入住");

        // 7. 返回结果
        BedAssignResultVo result = new BedAssignResultVo();
        result.setApplyId(apply.getId() == null ? null : apply.getId().longValue());
        result.setStudentId(String.valueOf(dmdDTO.getStudentId()));
        return result;
    }

    /**
     * 分配学生退宿（自动创建申请单，状态为待核价）
     * @param dmdDTO 包含 id(学生id), type(退宿类型), outText(备注)
     * @return 申请单ID和学生ID
     */
    @Transactional(rollbackFor = Exception.class)
    public BedCancelResultVo assignCancelAndCreateApply(DmdDTO dmdDTO) {
        // 0. 参数校验
        if (StrUtil.isEmpty(dmdDTO.getType())){
            throw new ApiException("需要退宿类型");
        }

        // 1. 获取学生信息（通过学生ID查询）
        DmModeStudent student = dmModeDormLouFloorService.getDmModeStudentService().getById(String.valueOf(dmdDTO.getId()));
        if (student == null) {
            throw new ApiException("找不到学生信息");
        }

        // 2. 检查学生是否已入住
        if (student.getBedId() == null) {
            throw new ApiException("该学生未入住");
        }

        // 3. 获取床位、房间、楼层、楼栋信息
        DmModeDorm bed = this.getById(student.getBedId());
        if (bed == null) {
            throw new ApiException("找不到床位信息");
        }

        // Starting from the student's current bed, the room, floor and building are loaded in
        // turn; any missing level aborts the call.
        DmModeDormLouFloorRoom room = (DmModeDormLouFloorRoom) dmModeDormLouFloorService.getDmModeDormLouFloorRoomService().getById(bed.getRoomId().longValue());
        if (room == null) {
            throw new ApiException("找不到房间信息");
        }

        DmModeDormLouFloor floor = dmModeDormLouFloorService.getById(room.getFloorId());
        if (floor == null) {
            throw new ApiException("找不到楼层信息");
        }

        DmModeDormLou lou = dmModeDormLouFloorService.getDmModeDormLouService().getById(floor.getLouId());
        if (lou == null) {
            throw new ApiException("找不到楼栋信息");
        }

        // 4. 构建房间信息JSON
        JSONObject roomInfo = new JSONObject();
        roomInfo.put("roomId", room.getId());
        roomInfo.put("louId", lou.getId());
        roomInfo.put("louName", lou.getLouDong());
        roomInfo.put("floorId", floor.getId());
        roomInfo.put("floorName", floor.getFloor());
        roomInfo.put("roomNo", room.getRoomNo());
        roomInfo.put("roomType", room.getRoomType());
        roomInfo.put("roomSex", room.getSex());
        roomInfo.put("roomReligious", room.getReligious());
        roomInfo.put("roomSizeType", room.getRoomSizeType());

        // 5. 构建已选房源名称
        String selectedHouseName = lou.getLouDong() + room.getRoomNo();

        // 6. 查询该学生最近一条合同记录（用于继承缴费信息）
        DmModeHouseApply lastApply = dmModeHouseApplyService.getOne(
            new LambdaQueryWrapper<DmModeHouseApply>()
                .eq(DmModeHouseApply::getIsDeleted, 0)
                .eq(DmModeHouseApply::getStudentId, String.valueOf(dmdDTO.getId()))
                .eq(DmModeHouseApply::getCurrentState, HouseApplyState.COMPLETED)
                .isNull(DmModeHouseApply::getParentId)  // 只查询根申请单
                .orderByDesc(BaseDAO::getUpdateTime)
                .last("LIMIT 1")
        );

        // 7. 创建退宿申请单
        DmModeHouseApply apply = new DmModeHouseApply();
        apply.setStudentId(String.valueOf(dmdDTO.getId()));
        apply.setStudentName(student.getName());
        apply.setStudentNumber(student.getStudentNumber());
        apply.setStudentPhone(student.getPhone());
        apply.setStudentSex(student.getSex());
        apply.setCollegeId(student.getCollegeId());
        apply.setCurrentState(HouseApplyState.REFUND_CONFIRM);  // 待核价
        apply.setApplyType("checkOut");  // 退宿
        // Example: type "A" and remark "text" give "[A] text"; a null remark becomes the word null
        // after the prefix.
        apply.setOutText("[" + dmdDTO.getType() + "] " + dmdDTO.getOutText());  // 拼接小类型前缀
        apply.setSelectedHouseId(room.getId().longValue());
        apply.setSelectedHouseName(selectedHouseName);
        apply.setLouId(String.valueOf(lou.getId()));
        apply.setRoomInfo(roomInfo.toJSONString());  // 保存房间信息快照

        // 继承最近合同的缴费信息
        if (lastApply != null) {
            // 继承押金相关字段
            apply.setActualDeposit(lastApply.getActualDeposit());
            apply.setDeposit(lastApply.getDeposit());

            // 继承住宿信息
            apply.setRoomSizeType(lastApply.getRoomSizeType());
            apply.setPaymentStandard(lastApply.getPaymentStandard());

            // 继承缴费类型和时间
            apply.setActualPaymentType(lastApply.getActualPaymentType());
            apply.setPaymentTimeStart(lastApply.getPaymentTimeStart());
            apply.setPaymentTimeEnd(lastApply.getPaymentTimeEnd());

            // 退宿时间默认为合同结束时间
            apply.setCheckOutTime(lastApply.getPaymentTimeEnd());

            // 继承缴费金额字段
            apply.setActualPayAmount(lastApply.getActualPayAmount());
            apply.setShouldPayAmount(lastApply.getShouldPayAmount());
            apply.setTotalAmount(lastApply.getTotalAmount());
            apply.setReductionAmount(lastApply.getReductionAmount());
        }

        // The actual refund starts at zero whether or not a previous application was found.
        apply.setRefundMoneyActual(BigDecimal.ZERO);
        // The application is saved in REFUND_CONFIRM state; the bed and student rows stay as they
        // are here.
        dmModeHouseApplyService.save(apply);

        // 8. 保存步骤数据
        dmModeHouseApplyService.saveStepData(apply, "发起退宿");

        // 9. 返回结果
        BedCancelResultVo result = new BedCancelResultVo();
        // The id is set by the save above; the null guard keeps the result valid if none was
        // assigned.
        result.setApplyId(apply.getId() == null ? null : apply.getId().longValue());
        result.setStudentId(String.valueOf(dmdDTO.getId()));
        return result;
    }

    // ========== Getter 方法 ==========

    /**
     * 获取楼层服务
     */
    public DmModeDormLouFloorService getDmModeDormLouFloorService(){
       return this.dmModeDormLouFloorService;
    }

    /**
     * 获取床位视图服务
     */
    public VDormService getVDormService(){
       return this.vDormService;
    }

    /**
     * 获取住房申请服务
     * @return DmModeHouseApplyService Bean
     */
    public DmModeHouseApplyService getDmModeHouseApplyService() {
        // Returns the same injected application service that both application methods use to save
        // and record step data.
        return dmModeHouseApplyService;
    }
}
