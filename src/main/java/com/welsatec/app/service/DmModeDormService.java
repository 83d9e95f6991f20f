/*
 * Manages beds: batch deletion, bed counts, per-room bed listings, and moving a student into or
 * out of a bed. editDmd runs the move-in chain: a lock check, then getBed and getStudent to load
 * the bed and student views, then sex checks against the building, the floor and the current
 * roommates. It then marks the first free bed of the room as taken, links the student to it and
 * writes a change record. cancel undoes both sides per student. Bed state 1 with a student_id
 * means occupied and 0 means free, and deletedAllByIds refuses to delete occupied beds.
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
    @Autowired
    DmModeDormLouFloorService dmModeDormLouFloorService;
    @Autowired
    VDormService vDormService;

    /**
     * 批量删除
     */
    public void deletedAllByIds(List<String> ids) {
        // An empty list does nothing. If any listed bed is in state 1 (set by editDmd on move-in),
        // the method throws before anything is removed, so either every id is removed or none is.
        if (ids.size() > 0) {
            QueryWrapper<DmModeDorm> queryWrapper = new QueryWrapper<DmModeDorm>().in("id", ids);
            queryWrapper.and(i -> i.eq("state", 1));
            List<DmModeDorm> list = list(queryWrapper);
            if (list.size() > 0) {
                throw new ApiException("有未退宿床位，请先操作退宿");
            }
            removeByIds(ids);

        }
    }

    /**
     * Counts non-deleted VDorm rows, narrowed to one area when id is non-empty; for example, id
     * "5" counts only rows with area_id 5. The count is paired with the label "床位".
     */
    public CountNameVo getCountName(String id) {
        QueryWrapper<VDorm> wrapper = new QueryWrapper<VDorm>().eq("is_deleted", 0);
        if (StrUtil.isNotEmpty(id)) {
            wrapper.eq("area_id", id);
        }
        Integer count = vDormService.count(wrapper);
        return new CountNameVo(count, "床位");
    }

    /**
     * Lists the beds of one room, occupied ones first because state 1 sorts above 0, each tagged
     * with the room path. A null id skips all of this and reaches the throw at the end.
     */
    public List<getRoomVo> getroom(Integer id) {
        QueryWrapper<DmModeDorm> wrapper = new QueryWrapper<DmModeDorm>();
        wrapper.eq("dmd.is_deleted", 0);
        if (null != id) {
            wrapper.eq("dmd.room_id", id);
            // The path is looked up once and shared by every row of the room.
            String path = dmModeDormLouFloorService.getDmModeDormLouFloorRoomService().getPath(id);
            wrapper.orderByDesc("dmd.state");
            List<getRoomVo> room = baseMapper.getRoom(wrapper);
            if (room.size() != 0) {
                for (getRoomVo getRoomVo1 : room) {
                    getRoomVo1.setAddress(path);
                    if (null == getRoomVo1.getStudentId()) {
                        getRoomVo1.setStudentName("空闲");
                    } else {
                        // Each occupied bed costs one student lookup. If that student row is gone,
                        // name, phone and grade stay as the mapper returned them.
                        DmModeStudent byId = dmModeDormLouFloorService.getDmModeStudentService().getById(getRoomVo1.getStudentId());
                        if (null != byId) {
                            getRoomVo1.setStudentName(byId.getName());
                            getRoomVo1.setPhone(byId.getPhone());
                            getRoomVo1.setGrade(byId.getGrade());
                        }

                    }
                }
            }
            return room;
        }
        throw new ApiException("请传id");
    }

    /**
     * Returns the first non-deleted bed row of the given room, with the building's sexType filled
     * in from its lou id. An empty roomId drops the room filter, and no match gives null.
     */
    public StudentDormVo getBed(String roomId) {
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<DmModeStudent>();
        wrapper.eq("dmd.is_deleted", 0);
        if (ObjectUtil.isNotEmpty(roomId)) {
            wrapper.eq("dmd.room_id", roomId);
        }
        wrapper.last("limit 1");
        StudentDormVo bed = baseMapper.getBed(wrapper);
        if (bed != null) {
            bed.setSexType(dmModeDormLouFloorService.sexType(bed.getLouId()));
        }
        return bed;
    }

    /**
     * Loads one student view, limited to rows whose classification_id is null. An empty studentId
     * drops the id filter, so whichever row comes first is returned.
     */
    public StudentDormVo getStudent(String studentId) {
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<DmModeStudent>();
        wrapper.eq("dms.is_deleted", 0);
        wrapper.isNull(" dms.classification_id");
        if (ObjectUtil.isNotEmpty(studentId)) {
            wrapper.eq("dms.id", studentId);
        }
        wrapper.last("limit 1");
        StudentDormVo studentDormVo = baseMapper.getStudent(wrapper);
        return studentDormVo;
    }

    /**
     * dto.id is treated as a room id, since it filters room_id below. Returns the id of the new
     * move-in record, or null when the room has no bed in state 0.
     */
    @Transactional(rollbackFor = Exception.class)
    public Integer editDmd(DmdDTO dto) {
        Integer changeId = null;
        if (ObjectUtil.isEmpty(dto.getId())) throw new ApiException("填写id");
        if(ObjectUtil.isEmpty(dto.getStudentId()))  throw new ApiException("未填写学生id");
        //判断床位是否被锁定
        Boolean bedStudent = dmModeDormLouFloorService.getDmModeStudentService().getBaseMapper().ifStatus(null,dto.getId()+"");
        // ifStatus receives the room id as its second argument, whereas cancel passes a bed id as
        // the first; a true result stops the move-in.
        if (bedStudent) throw new ApiException("房间已被锁定，无法操作，请先到房间管理进行解锁");
        StudentDormVo dormVo = this.getBed(dto.getId() + "");

        if (ObjectUtil.isEmpty(dormVo))  throw new ApiException("找不到床位信息");

        StudentDormVo studentVo = this.getStudent(dto.getStudentId() + "");
        if (ObjectUtil.isEmpty(studentVo))  throw new ApiException("找不到用户信息");
        //楼栋性别

        if (!StrUtil.equals("3", dormVo.getSexType())) {
            //已有性别
            if (!StrUtil.equals(studentVo.getSex() + "", dormVo.getFloorSex()) || !StrUtil.equals(studentVo.getSex() + "", dormVo.getSexType())) {
                // When sexType is not "3", the student's sex must equal both the floor's and the
                // building's value. For example, sex 1 with floorSex "1" and sexType "2" is
                // refused.
                throw new ApiException("学生性别不符，无法入住");
            }

        } else if (!StrUtil.equals("3", dormVo.getFloorSex())) {
            // When sexType is "3", only a floorSex other than "3" is enforced; if both are "3", no
            // check runs here.
            if (!StrUtil.equals(studentVo.getSex() + "", dormVo.getFloorSex())) {
                throw new ApiException("学生性别不符，无法入住");
            }
            ;
        }

        // Every current occupant with a known sex must match the student; occupants whose sex is
        // null are ignored.
        List<VStudent> vStudents = vDormService.getBaseMapper().vStudents(dto.getId() + "");
        if (vStudents.size() > 0) {
            for (VStudent vStudent : vStudents) {
                if (!ObjectUtil.isEmpty(vStudent)) {
                    if(!ObjectUtil.isNull(vStudent.getSex()) && ObjectUtil.notEqual(vStudent.getSex(), studentVo.getSex())){
                        throw new ApiException("该学生性别与房间中其他学生性别不符");
                    }
                }
            }
        }


        if (ObjectUtil.isNotEmpty(dto.getId())) {
            //判断学生 是不是已经入住
            QueryWrapper<DmModeDorm> queryWrapper1 = new QueryWrapper<DmModeDorm>();
            queryWrapper1.eq("dmd.is_deleted", 0);
            queryWrapper1.eq("dmd.student_id", dto.getStudentId());
            // Any non-deleted bed already holding this student blocks the move-in, so through this
            // path a student holds at most one bed.
            List<getRoomVo> room = baseMapper.getRoom(queryWrapper1);
            int size = room.size();
            if (size > 0) {
                throw new ApiException("学生已入住");
            }

            QueryWrapper<DmModeDorm> wrapper1 = new QueryWrapper<DmModeDorm>();
            wrapper1.eq("dmd.is_deleted", 0);
            wrapper1.eq("dmd.room_id", dto.getId());
            List<getRoomVo> dmd = baseMapper.getRoom(wrapper1);
            // Beds of the room are scanned in mapper order and only the first one in state 0 is
            // taken; break stops after that single assignment.
            for (getRoomVo dm : dmd) {
                if (dm.getState() == 0) {
                    DmModeDorm dmModeDorm = new DmModeDorm();
                    dmModeDorm.setId(dm.getId());
                    dmModeDorm.setNumber(dm.getNumber());
                    dmModeDorm.setState(1);
                    dmModeDorm.setStudentId(dto.getStudentId());
                    dmModeDorm.setRoomId(dto.getId());
                    // The bed row gets state 1 and the student id, which deletedAllByIds and
                    // cancel read later.
                    baseMapper.updateById(dmModeDorm);
                    //更新学生信息；
                    UpdateWrapper<DmModeStudent> updateWrapper=new UpdateWrapper<DmModeStudent>();
                    updateWrapper.eq("id",dto.getStudentId());
                    DmModeStudent student=new DmModeStudent();
                    student.setBedId(dm.getId());
                    student.setState(1);
                    student.setStatus(1);
                    // The student side mirrors the bed: bed_id points back to it, and state and
                    // status become 1.
                    dmModeDormLouFloorService.getDmModeStudentService().update(student,updateWrapper);
                    //入住表
                    QueryWrapper<DmStudentDormChange> wrapper=new QueryWrapper<DmStudentDormChange>();
                    wrapper.eq("student_id",dto.getStudentId());
                    wrapper.eq("dorm_id",dm.getId());
                    wrapper.eq("is_deleted",0);
                    wrapper.last("limit 1");
                    DmStudentDormChange one=new DmStudentDormChange();
                    one.setStudentId(dto.getStudentId());
                    one.setDormId(dm.getId());
                    one.setType(0);
                    one.setRemark("学生入住");
                    // A type 0 change row records the move-in; its generated id is read after save
                    // and returned.
                    dmModeDormLouFloorService.getDmModeStudentService().getDmStudentDormChangeService().save(one);
                    changeId=one.getId();

                    break;
                }

            }

            return changeId;
        }
        return changeId;
    }

    /**
     * type 退宿类型
     */
    @Transactional(rollbackFor = Exception.class)
    public Integer cancel(List<String> ids, String outText, String type) {
        // Each id is a student id. Students that are missing or have no bed are skipped without
        // error.
        Integer changeId = null;
        if (ObjectUtil.isEmpty(ids)) throw new ApiException("未传入id");
        for (String id : ids) {
            DmModeStudent student = dmModeDormLouFloorService.getDmModeStudentService().getById(id);
            if (ObjectUtil.isEmpty(student)) continue;
            if (ObjectUtil.isNotEmpty(student.getBedId())) {
                //判断床位是否被锁定
                Boolean bedStudent = dmModeDormLouFloorService.getDmModeStudentService().getBaseMapper().ifStatus(student.getBedId(), null);
                // A locked bed throws, and because the method is transactional, the changes
                // already made for earlier ids in the list are rolled back as well.
                if (bedStudent) throw new ApiException("房间已被锁定，无法操作，请先到房间管理进行解锁");
                DmStudentDormChange change = new DmStudentDormChange();
                // The id must be numeric here, because Integer.valueOf parses it.
                change.setStudentId(Integer.valueOf(id));
                change.setDormId(student.getBedId());
                change.setType(1);
                change.setQuitType(type);
                change.setRemark(outText);
                // A type 1 change row stores the quit type and the free-text reason.
                dmModeDormLouFloorService.getDmModeStudentService().getDmStudentDormChangeService().save(change);
                changeId = change.getId();
                UpdateWrapper<DmModeDorm> updateWrapper = new UpdateWrapper<DmModeDorm>().eq("is_deleted", 0).eq("id", student.getBedId());
                updateWrapper.set("state", 0).set("student_id",null);
                // The bed goes back to state 0 with no student, and then the student's bed_id is
                // cleared, undoing both sides that editDmd set.
                this.update(updateWrapper);
                UpdateWrapper<DmModeStudent> wrapper=new UpdateWrapper<DmModeStudent>();
                wrapper.eq("id",id);
                 wrapper.set("state",0).set("bed_id",null);
                dmModeDormLouFloorService.getDmModeStudentService().update(wrapper);

            }

        }
        // Only the id of the last saved change is returned; for example, three students with beds
        // give the third one's id.
        return changeId;
    }

    //判断床位 是否 性别是否正确
    public boolean ifStudent(Integer sex, Integer bedId) {
        QueryWrapper<VDorm> queryWrapper = new QueryWrapper<VDorm>().eq("id", bedId).eq("is_deleted", 0).last("limit 1");
        VDorm one = vDormService.getOne(queryWrapper);
        List<VStudent> vStudents = vDormService.getBaseMapper().vStudents(one.getRoomId() + "");
        if (vStudents.size() > 0) {
            for (VStudent vStudent : vStudents) {
                if (!ObjectUtil.isEmpty(vStudent)) {
                    if (ObjectUtil.isNotEmpty(vStudent.getSex())) {
                        if (!StrUtil.equals(vStudent.getSex() + "", sex + "")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public DmModeDormLouFloorService getDmModeDormLouFloorService() {
        return dmModeDormLouFloorService;
    }

    public VDormService getVDormService() {
        return vDormService;
    }
}
