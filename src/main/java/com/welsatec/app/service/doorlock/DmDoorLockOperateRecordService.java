/*
 * Records and lists door lock operations for the logged-in student. addOperateRecord takes the
 * user id from the current token and requires a non-deleted student with that id. It then combines
 * the DTO's lock, type, result, reason and key with the student's identity and organisation fields
 * into a new record. recordPage returns only the caller's own non-deleted records, optionally for
 * a single lock. deleteDoorLockOperateRecord soft-deletes records by id.
 */
package com.welsatec.app.service.doorlock;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmDoorLockOperateRecordMapper;
import com.welsatec.app.pojos.dao.DmDoorLockOperateRecord;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dto.doorlock.DoorLockOperateRecordDTO;
import com.welsatec.app.pojos.dto.doorlock.DoorLockOperateRecordEditDTO;
import com.welsatec.app.pojos.vo.doorlock.DmDoorLockOperateRecordVo;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.TokenParse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DmDoorLockOperateRecordService extends ServiceImpl<DmDoorLockOperateRecordMapper, DmDoorLockOperateRecord> {
    
    @Autowired
    DmModeStudentService modeStudentService;
    
    public boolean deleteDoorLockOperateRecord(List<String> recordIdList) {
        DmDoorLockOperateRecord record = new DmDoorLockOperateRecord();
        record.setIsDeleted(1);
        // Only isDeleted is set on the entity, so the update writes is_deleted = 1 for every id in
        // the list.
        return update(record, new QueryWrapper<DmDoorLockOperateRecord>().in("id", recordIdList));
    }
    
    public void addOperateRecord(DoorLockOperateRecordEditDTO record) {
        // The token id is used directly as the student primary key, so a caller without a matching
        // student record gets ApiException and nothing is saved.
        TokenParse token = TokenParse.parse();
        String userId = token.getId();
        DmModeStudent modeStudent = modeStudentService.getOne(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0).eq("id", userId));
        if (modeStudent == null) {
            throw new ApiException("未查询到学生信息！");
        }
        DmDoorLockOperateRecord operateRecord = new DmDoorLockOperateRecord();
        operateRecord.setUserId(userId);
        // Phone, student number, name, campus, college, specialty and class grade are copied from
        // the student at write time. The record keeps these values even if the student's profile
        // changes later.
        operateRecord.setPhone(modeStudent.getPhone());
        operateRecord.setDoorLockId(record.getDoorLockId());
        operateRecord.setType(record.getType());
        operateRecord.setResult(record.getResult());
        operateRecord.setFailReason(record.getFailReason());
        operateRecord.setKeyId(record.getKeyId());
        operateRecord.setStudentNumber(modeStudent.getStudentNumber());
        operateRecord.setStudentName(modeStudent.getName());
        operateRecord.setCampusId(modeStudent.getCampusId());
        operateRecord.setCollegeId(modeStudent.getCollegeId());
        operateRecord.setSpecialtyId(modeStudent.getSpecialtyId());
        operateRecord.setClassGrade(modeStudent.getClassGrade());
        save(operateRecord);
    }
    
    public List<DmDoorLockOperateRecordVo> recordPage(DoorLockOperateRecordDTO dto) {
        TokenParse token = TokenParse.parse();
        String userId = token.getId();
        // The user_id condition limits results to the token's user. The door lock condition is
        // added only when StrUtil.isNotEmpty accepts doorLockId, and records are ordered newest
        // first.
        return this.baseMapper.recordPage(dto.pageObj(), new QueryWrapper<DmDoorLockOperateRecord>()
                .eq("ddlor.is_deleted", 0)
                .eq("ddlor.user_id", userId)
                .eq(StrUtil.isNotEmpty(dto.getDoorLockId()), "ddlor.door_lock_id", dto.getDoorLockId())
                .orderByDesc("ddlor.create_time"));
    }
}
