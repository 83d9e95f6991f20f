/*
 * Puts a student in a bed after checking the room's current occupants by sex. pointsBed returns
 * true and writes nothing when any occupant with a recorded sex differs from the student.
 * Otherwise it marks the bed taken, records a check-in, sets the student's state and bed, and asks
 * the one-card service to refresh door access for the student's number, then returns false.
 */
package com.welsatec.app.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.VStudent;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckAdjustService {

    @Autowired
    DmModeStudentService studentService;

    public DmModeStudentService getStudentService() {
        return studentService;
    }

    public DmModeStudentCheckInService getStudentCheckInService() {
        return studentCheckInService;
    }



    public VDormService getVDormService() {
        return vDormService;
    }

    @Autowired
    DmModeStudentCheckInService studentCheckInService;

    @Autowired
    VDormService vDormService;

    public boolean pointsBed(DmModeStudent student, Integer bedId, Integer id,Integer roomId) {

        // The room id is joined to an empty string to pass it as text, so a null room id becomes
        // "null".
        List<VStudent> vStudents = vDormService.getBaseMapper()
                .vStudents(roomId + "");
        if (vStudents.size() > 0) {
            for (VStudent vStudent : vStudents) {
                // Occupants that are empty or have no sex recorded are skipped and never block the
                // assignment.
                if (!ObjectUtil.isEmpty(vStudent)) {
                    if (!ObjectUtil.isEmpty(vStudent.getSex())){
                        // Both sexes are turned into strings before the comparison, so the check
                        // does not depend on the two values having the same type.
                        if (!StrUtil.equals(vStudent.getSex() + "", student.getSex() + "")) {
                            return true;
                        }
                    }

                }
            }
        }
        // The bed row with this bedId takes the student's id and state 1 before the check-in is
        // recorded.
        studentService.getDmModeDormService()
                .update(new UpdateWrapper<DmModeDorm>()
                        .eq("id", bedId)
                        .set("student_id", student.getId())
                        .set("state", 1));
        studentCheckInService.checkIn(student.getId(),bedId,id);
        // The student row is then set to state 1 and status 1 and points at the new bed.
        studentService.update(new UpdateWrapper<DmModeStudent>()
                .eq("id", student.getId())
                .set("state", 1)
                .set("bed_id", bedId)
                .set("status", 1));
        // 同步门禁通行权限
        studentService.getYktService().whenAuthChange(CollUtil.newArrayList(student.getStudentNumber()));

     // false means the student was placed; true above means the sex check refused the bed.
     return false;
    }
}
