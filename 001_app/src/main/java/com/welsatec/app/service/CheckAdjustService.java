/*
 * Assigns a student to a bed, but only when every current occupant of the room who has a recorded
 * sex matches the student's sex. pointsBed reads the occupants through vDormService's mapper. If
 * none differs, it marks the bed taken, records a check-in and marks the student housed, in that
 * order. The getters expose the three injected services.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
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
    @Autowired
    DmModeStudentCheckInService studentCheckInService;
    @Autowired
    VDormService vDormService;


    /**
     * 指定床位
     * @param student
     * @param bedId
     * @param id
     * @param roomId
     * @return 宿舍内已有异性学生时返回 true
     */
    public boolean pointsBed(DmModeStudent student,Integer bedId,Integer id,Integer roomId){
           //检测宿舍 性别
        List<VStudent> vStudents = vDormService.getBaseMapper().vStudents(roomId+"");
        if(vStudents.size()>0){
            for (VStudent vStudent : vStudents) {
              // Empty rows and occupants without a sex are skipped, so they never block the
              // placement.
              if(ObjectUtil.isEmpty(vStudent)||ObjectUtil.isEmpty(vStudent.getSex())){
                  continue;
              }
              // Both sides are turned into strings before comparing, so Integer 1 and "1" count as
              // equal.
              if(!StrUtil.equals(vStudent.getSex()+"",student.getSex()+"")){
                  // Returning here comes before any write, so a mismatch leaves the bed, check-in
                  // and student rows untouched.
                  return true;
              }
            }
        }
        //更新新床位状态
        studentService.getDmModeDormService().update(new UpdateWrapper<DmModeDorm>()
                .eq("id", bedId)
                .set("student_id", student.getId())
                .set("state",1));

        //创建新住宿记录
        studentCheckInService.checkIn(student.getId(), bedId, id);

        // The student row gets state 1, status 1 and the new bed id.
        studentService.update(new UpdateWrapper<DmModeStudent>()
                .eq("id",student.getId())
                .set("state",1)
                .set("bed_id",bedId)
                .set("status",1));
        return false;
    }

    public DmModeStudentService getStudentService() {
        return studentService;
    }

    public DmModeStudentCheckInService getStudentCheckInService() {
        return studentCheckInService;
    }

    public VDormService getVDormService() {
        return vDormService;
    }
}
