/*
 * Reviews student bind applications and soft-deletes them. handleApplyRecord loads a non-deleted
 * application by id. When the status is 1, it first writes the application onto the student with
 * the same student_number, then stores the status and failure reason on the application itself.
 * deleteBindApplyRecord marks a list of applications as deleted instead of removing rows.
 */
package com.welsatec.app.service.doorlock;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmBindApplyRecordMapper;
import com.welsatec.app.pojos.dao.DmBindApplyRecord;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.config.exception.ApiException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DmBindApplyRecordService extends ServiceImpl<DmBindApplyRecordMapper, DmBindApplyRecord> {
    
    @Autowired
    DmModeStudentService studentService;
    
    public void handleApplyRecord(Long recordId, Integer status, String failReason) {
        // Soft-deleted applications are treated the same as missing ones and raise ApiException.
        DmBindApplyRecord applyRecord = getOne(new QueryWrapper<DmBindApplyRecord>().eq("id", recordId).eq("is_deleted", 0));
        if (applyRecord == null) {
            throw new ApiException("申请记录不存在！");
        }
        // 先修改学生手机号，微信openid信息
        if (status == 1) {
            Integer type = applyRecord.getType();
            DmModeStudent modeStudent = studentService.getOne(new QueryWrapper<DmModeStudent>().eq("student_number", applyRecord.getStudentNumber()).eq("is_deleted", 0));
            // Type 1 binds the student by copying both phone and openid from the application. Any
            // other type unbinds by setting openid to an empty string and leaves the phone as it
            // is.
            if (type == 1) {
                modeStudent.setPhone(applyRecord.getPhone());
                modeStudent.setOpenid(applyRecord.getOpenid());
            } else {
                modeStudent.setOpenid("");
            }
            studentService.saveOrUpdate(modeStudent);
        }
        // Status and failReason are written whatever the status. A status other than 1 therefore
        // changes only the application and leaves the student untouched.
        applyRecord.setStatus(status);
        applyRecord.setFailReason(failReason);
        saveOrUpdate(applyRecord);
    }
    
    public boolean deleteBindApplyRecord(List<String> recordIdList) {
        // Only isDeleted is set, so the MyBatis-Plus update writes is_deleted = 1 to every row
        // whose id is in the list.
        DmBindApplyRecord record = new DmBindApplyRecord();
        record.setIsDeleted(1);
        return update(record, new QueryWrapper<DmBindApplyRecord>().in("id", recordIdList));
    }
    
}
