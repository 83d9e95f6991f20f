/*
 * Manages dorm bed rows: deletion that refuses occupied beds, bed counts, room bed listings with
 * occupant details, and check-in and check-out that keep the bed row, the student row and a
 * change-log row in step. Check-in (editDmd) uses getBed and getStudent to load the room and the
 * student. It then checks the room lock, the sex rules and whether the student is already housed,
 * and claims the first bed with state 0. Check-out (cancel) reverses this for each student.
 * Student, room-path, sex-type and change-log services are all reached through the injected floor
 * service.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDormMapper;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dao.VStudent;
import com.welsatec.app.pojos.dto.specialty.DmdDTO;
import com.welsatec.app.pojos.vo.campus.CountNameVo;
import com.welsatec.app.pojos.vo.campus.getRoomVo;
import com.welsatec.app.pojos.vo.user.StudentDormVo;
import com.kepai.base.config.exception.ApiException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DmModeDormService extends ServiceImpl<DmModeDormMapper, DmModeDorm> {

    /**
     * Gateway to the student, room-path, building sex-type and change-log services used by the
     * lookups and by check-in and check-out.
     */
    @Autowired
    DmModeDormLouFloorService dmModeDormLouFloorService;

    /**
     * Reads the VDorm view for bed counts, bed-to-room lookups and the list of current occupants
     * of a room.
     */
    @Autowired
    VDormService vDormService;

    /**
     * Deletes the beds only when none of them has state 1, and an empty list does nothing. One
     * occupied bed aborts the whole call with an ApiException before anything is removed. For
     * example, ids [a, b] where b has state 1 throws, and a is kept.
     */
    public void deletedAllByIds(List<String> ids) {
        if(ids.size()>0){
            QueryWrapper<DmModeDorm> queryWrapper=new QueryWrapper<>();
            queryWrapper.in("id",ids);
            queryWrapper.and(ew->ew.
                    eq("state",1)
            );
            // Selects those of the requested ids whose state is 1, meaning occupied.
            List<DmModeDorm> list = list(queryWrapper);
            if(list.size()>0){
                throw new ApiException("有未退宿床位，请先操作退宿");
            }
            removeByIds(ids);
        }
    }

    /**
     * Counts non-deleted VDorm rows, limited to area_id when id is non-empty. A null or "" id
     * counts across all areas, and the label paired with the count is fixed.
     */
    public CountNameVo getCountName(String id) {
        QueryWrapper<VDorm> dmLouFloorRoomQueryWrapper = new QueryWrapper<>();
        dmLouFloorRoomQueryWrapper.eq("is_deleted", 0);
        if (StrUtil.isNotEmpty(id)) {
            dmLouFloorRoomQueryWrapper.eq("area_id", id);
        }
        Integer count = vDormService.count(dmLouFloorRoomQueryWrapper);

        return new CountNameVo(count, "床位");
    }

    /**
     * Lists the beds of one room with occupied beds first (state descending). Each row gets the
     * room path, and the occupant's name, phone and grade; empty beds get the idle placeholder as
     * their name. A null id throws instead of listing every room.
     */
    public List<getRoomVo> getroom(Integer id) {
        QueryWrapper<DmModeDorm> queryWrapper=new QueryWrapper<>();
        queryWrapper.eq("dmd.is_deleted",0);
        if(null!=id){
            queryWrapper.eq("dmd.room_id",id);
            // The path is fetched once and set on every row, since all rows belong to the same
            // room.
            String path = dmModeDormLouFloorService.getDmModeDormLouFloorRoomService().getPath(id);
            queryWrapper.orderByDesc("dmd.state");
            List<getRoomVo> respVoList = getBaseMapper().getRoom(queryWrapper);
            if(respVoList.size()!=0){
                for (getRoomVo getRoomVo : respVoList) {
                    getRoomVo.setAddress(path);
                    if(null==getRoomVo.getStudentId()){
                        getRoomVo.setStudentName("空闲");
                    }else{
                        // One student lookup per occupied bed. If that student row is gone, the
                        // name, phone and grade stay as the mapper returned them.
                        DmModeStudent student=dmModeDormLouFloorService.getDmModeStudentService().getById(getRoomVo.getStudentId());
                        if(null!=student){
                            getRoomVo.setStudentName(student.getName());
                            getRoomVo.setPhone(student.getPhone());
                            getRoomVo.setGrade(student.getGrade());
                        }
                    }
                }
            }
            return respVoList;
        }else{
            throw new ApiException("请传id");
        }
    }

    /**
     * Returns one row from the mapper's getBed query for a room, or null, and fills sexType from
     * the building given by louId. An empty id drops the room filter, so any non-deleted row may
     * come back.
     */
    public StudentDormVo getBed(String id) {
        QueryWrapper<DmModeStudent> queryWrapper=new QueryWrapper<>();
        queryWrapper.eq("dmd.is_deleted",0);
        if(ObjectUtil.isNotEmpty(id)){
            queryWrapper.eq("dmd.room_id",id);
        }
        // The raw "limit 1" suffix makes the mapper return a single row.
        queryWrapper.last("limit 1");
        StudentDormVo student = getBaseMapper().getBed(queryWrapper);
        if(student != null){
            student.setSexType(dmModeDormLouFloorService.sexType(student.getLouId()));
        }
        return student;
    }

    /**
     * Loads one non-deleted student whose classification_id is null, by dms.id, and may return
     * null. An empty id drops the id filter.
     */
    public StudentDormVo getStudent(String id) {
        QueryWrapper<DmModeStudent> queryWrapper=new QueryWrapper<>();
        queryWrapper.eq("dms.is_deleted",0);
        queryWrapper.isNull(" dms.classification_id");
        if(ObjectUtil.isNotEmpty(id)){
            queryWrapper.eq("dms.id",id);
        }
        queryWrapper.last("limit 1");
        return getBaseMapper().getStudent(queryWrapper);
    }

    /**
     * Checks a student into the first free bed of room dmdDTO.getId(). Returns the new change-log
     * id, or null when no bed in the room has state 0. Any exception rolls back the bed, student
     * and log writes together. Checks run in this order: required ids, room lock, room and student
     * found, sex rules, roommates' sex, not already housed, then the bed is claimed.
     */
    @Transactional(
            rollbackFor =  Exception.class
    )
    public Integer editDmd(DmdDTO dmdDTO) {
        Integer changeId = null;
        if(ObjectUtil.isEmpty(dmdDTO.getId())){
            throw new ApiException("填写id");
        }
        if(ObjectUtil.isEmpty(dmdDTO.getStudentId())){
            throw new ApiException("未填写学生id");
        }
        // ifStatus is called with the room id and a null bed id to report a room lock. A locked
        // room fails before the bed or the student is read.
        Boolean flag = dmModeDormLouFloorService.getDmModeStudentService().getBaseMapper().ifStatus(null, dmdDTO.getId() + "");

        if(flag){
            throw new ApiException("房间已被锁定，无法操作，请先到房间管理进行解锁");
        }
        StudentDormVo dmd = getBed(dmdDTO.getId() + "");
        if(ObjectUtil.isEmpty(dmd)){
            throw new ApiException("找不到床位信息");
        }

        StudentDormVo student = getStudent(dmdDTO.getStudentId() + "");
        if(ObjectUtil.isEmpty(student)){
            throw new ApiException("找不到用户信息");
        }
        // Building sexType "3" means unrestricted. Otherwise the student's sex must equal both the
        // floor sex and the building sex. Under "3", only a floor sex other than "3" must match.
        // For example, building "3", floor "1" and student sex 2 is rejected, while building "3"
        // with floor "3" admits any sex.
        if(!StrUtil.equals("3",dmd.getSexType())){
            if(!StrUtil.equals(student.getSex()+"",dmd.getFloorSex())||!StrUtil.equals(student.getSex()+"",dmd.getSexType())){
                throw new ApiException("学生性别不符，无法入住");
            }
        }else if(!StrUtil.equals("3",dmd.getFloorSex())&&!StrUtil.equals(student.getSex()+"",dmd.getFloorSex())){
            throw new ApiException("学生性别不符，无法入住");
        }
        // Any occupant with a non-empty sex different from the student's blocks the check-in.
        // Occupants with an empty sex are ignored.
        List<VStudent> vStudents = vDormService.getBaseMapper().vStudents(dmdDTO.getId() + "");
        if(vStudents.size()>0){
            for (VStudent vStudent : vStudents) {
                if(!ObjectUtil.isEmpty(vStudent)){
                    if(!StrUtil.equals(vStudent.getSex()+"",student.getSex()+"")){
                        if(ObjectUtil.isNotEmpty(vStudent.getSex())){
                            throw new ApiException("该学生性别与房间中其他学生性别的学生不符");
                        }
                    }
                }
            }
        }
        if(ObjectUtil.isNotEmpty(dmdDTO.getId())){
            QueryWrapper<DmModeDorm> queryWrapper=new QueryWrapper<>();
            queryWrapper.eq("dmd.is_deleted",0);
            queryWrapper.eq("dmd.student_id",dmdDTO.getStudentId());
            // If a non-deleted bed already holds this student, the student is already housed and a
            // second bed is refused.
            List<getRoomVo> respVoList = getBaseMapper().getRoom(queryWrapper);
            int size = respVoList.size();
            if(size>0){
                throw new ApiException("学生已入住");
            }
            queryWrapper=new QueryWrapper<>();
            queryWrapper.eq("dmd.is_deleted",0);
            queryWrapper.eq("dmd.room_id",dmdDTO.getId());
            List<getRoomVo> respVoList1 = getBaseMapper().getRoom(queryWrapper);
            // take the first free bed in the room
            for (getRoomVo id : respVoList1) {
                // State 0 is a free bed; claiming it sets state 1.
                if(id.getState()==0){
                    DmModeDorm dmModeDorm=new DmModeDorm();
                    dmModeDorm.setId(id.getId());
                    dmModeDorm.setNumber(id.getNumber());
                    dmModeDorm.setState(1);
                    dmModeDorm.setStudentId(dmdDTO.getStudentId());
                    dmModeDorm.setRoomId(dmdDTO.getId());
                    // Marks the bed occupied and links it to the student and the room.
                    getBaseMapper().updateById(dmModeDorm);
                    UpdateWrapper<DmModeStudent> userUpdateWrapper=new UpdateWrapper<>();
                    userUpdateWrapper.eq("id",dmdDTO.getStudentId());
                    DmModeStudent studen=new DmModeStudent();
                    studen.setBedId(id.getId());
                    studen.setState(1);
                    studen.setStatus(1);
                    // Matched by student id, the student row gets the bed id, and state and status
                    // are both set to 1.
                    dmModeDormLouFloorService.getDmModeStudentService().update(studen,userUpdateWrapper);
                    QueryWrapper<DmStudentDormChange> dmStudentDormChangeQueryWrapper=new QueryWrapper<>();
                    dmStudentDormChangeQueryWrapper.eq("student_id",dmdDTO.getStudentId());
                    dmStudentDormChangeQueryWrapper.eq("dorm_id",id.getId());
                    queryWrapper.eq("is_deleted",0);
                    queryWrapper.last("limit 1");
                    DmStudentDormChange dmStudentDormChange=new DmStudentDormChange();
                    dmStudentDormChange.setStudentId(dmdDTO.getStudentId());
                    dmStudentDormChange.setDormId(id.getId());
                    dmStudentDormChange.setType(0);
                    dmStudentDormChange.setRemark("学生入住");
                    // Change type 0 records a check-in, and the id read after save is the value
                    // returned.
                    dmModeDormLouFloorService.getDmModeStudentService().getDmStudentDormChangeService().save(dmStudentDormChange);
                    changeId = dmStudentDormChange.getId();
                    // Stops after the first free bed, so only one bed is ever claimed.
                    break;
                }
            }

        }
        return changeId;
    }

    /**
     * Checks out each listed student and returns the change-log id of the last student processed,
     * or null if every id was skipped. Students that are not found or have no bed are skipped
     * silently. A locked room throws and rolls back earlier check-outs in the same call, and an
     * empty list throws.
     */
    @Transactional(
            rollbackFor =  Exception.class
    )
    public Integer cancel(List<String> ids,String outText,String type) {
        Integer changeId = null;
        if(ObjectUtil.isEmpty(ids)){
            throw new ApiException("未传入id");
        }
        for (String id : ids) {
            DmModeStudent student = dmModeDormLouFloorService.getDmModeStudentService().getById(id);

            if(ObjectUtil.isEmpty(student)){
                continue;
            }
            if(ObjectUtil.isEmpty(student.getBedId())){
                continue;
            }
            // Unlike in editDmd, the lock check here passes the bed id and a null room id.
            Boolean flag = dmModeDormLouFloorService.getDmModeStudentService().getBaseMapper().ifStatus(student.getBedId(), null);
            if(flag){
                throw new ApiException("房间已被锁定，无法操作，请先到房间管理进行解锁");
            }
            DmStudentDormChange dmStudentDormChange=new DmStudentDormChange();
            // A non-numeric id makes Integer.valueOf throw, which rolls back the transaction.
            dmStudentDormChange.setStudentId(Integer.valueOf(id));
            dmStudentDormChange.setDormId(student.getBedId());
            // Change type 1 marks a check-out, and quitType and remark carry the caller's reason.
            dmStudentDormChange.setType(1);
            dmStudentDormChange.setQuitType(type);
            dmStudentDormChange.setRemark(outText);
            dmModeDormLouFloorService.getDmModeStudentService().getDmStudentDormChangeService().save(dmStudentDormChange);
            changeId = dmStudentDormChange.getId();
            // Frees the bed by setting state 0 and student_id null, only on a non-deleted row.
            UpdateWrapper<DmModeDorm> wrapper=new UpdateWrapper<>();
            wrapper.eq("is_deleted",0);
            wrapper.eq("id",student.getBedId());
            wrapper
                    .set("state",0)
                    .set("student_id",null);
            update(wrapper);
            // Clears the student's bed link and sets state 0. Status is not touched here, although
            // editDmd set it to 1.
            UpdateWrapper<DmModeStudent> userUpdateWrapper=new UpdateWrapper<>();
            userUpdateWrapper.eq("id",id);
            userUpdateWrapper
                    .set("state",0)
                    .set("bed_id",null);
            dmModeDormLouFloorService.getDmModeStudentService().update(userUpdateWrapper);
        }
        return changeId;
    }

    /**
     * Returns true when the room holding bed id has an occupant whose non-empty sex differs from
     * sex. This is the same rule editDmd enforces. For example, sex 1 with occupant sexes [1,
     * null] gives false, and [2] gives true.
     */
    public boolean ifStudent(Integer sex, Integer id) {
        QueryWrapper<VDorm> dmuQueryWrapper=new QueryWrapper<>();
        dmuQueryWrapper.eq("id",id);
        dmuQueryWrapper.eq("is_deleted",0);
        dmuQueryWrapper.last("limit 1");
        // Looks up the bed's view row only to get its room id.
        VDorm dmu = vDormService.getOne(dmuQueryWrapper);
        List<VStudent> vStudents = vDormService.getBaseMapper().vStudents(dmu.getRoomId() + "");
        if(vStudents.size()>0){
            for (VStudent vStudent : vStudents) {
                if(!ObjectUtil.isEmpty(vStudent)){
                    if(!StrUtil.equals(vStudent.getSex()+"",sex+"")){
                        if(ObjectUtil.isNotEmpty(vStudent.getSex())){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Exposes the injected services to callers outside this class.
     */
    public DmModeDormLouFloorService getDmModeDormLouFloorService() {
        return dmModeDormLouFloorService;
    }

    public VDormService getVDormService() {
        return vDormService;
    }
}
