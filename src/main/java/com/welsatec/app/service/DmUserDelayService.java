/*
 * Records delayed graduation for students through MyBatis-Plus. It extends ServiceImpl for the
 * delay table and checks the student table through DmModeStudentMapper. Each student number keeps
 * at most one delay row created here: a later call rewrites the existing row instead of adding
 * another one.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.DmUserDelayMapper;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmUserDelay;
import com.kepai.base.config.exception.ApiException;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 *  人员延毕 service
 * </p>
 *
 */
@Service
public class DmUserDelayService extends ServiceImpl<DmUserDelayMapper, DmUserDelay> {

    @Resource
    DmModeStudentMapper dmModeStudentMapper;

    /**
     * 学生延毕：学号已有延毕记录（含已删除的）时改写这条记录并恢复，
     * 否则学号须是已录入的学生，新增一条。与导入延毕（ImportDataService.importStudentDelay）逐行的处理相同。
     *
     * @param userNo 学号
     * @param year   延毕年限
     * @param remark 备注
     */
    public void userDelayEdit(String userNo, Integer year, String remark) {
        // The query has no is_deleted filter, so a soft-deleted record is found too and revived
        // below. The limit 1 stops getOne from throwing when several rows share the number.
        DmUserDelay old = getOne(new QueryWrapper<DmUserDelay>().eq("user_no", userNo).last("limit 1"));
        DmUserDelay delay = new DmUserDelay(userNo, year, remark);
        if (old != null) {
            // Resetting is_deleted to 0 restores a record that was removed. The student-existence
            // check below is skipped on this path.
            delay.setIsDeleted(0);
            delay.setId(old.getId());
            updateById(delay);
            return;
        }
        // Only active student rows (is_deleted 0) count, so a removed student cannot get a new
        // delay record.
        Integer count = dmModeStudentMapper.selectCount(new QueryWrapper<DmModeStudent>()
                .eq("is_deleted", 0).eq("student_number", userNo));
        // A null count is treated like zero, so a missing student raises 用户不存在 and nothing is
        // saved.
        if (count == null || count == 0) {
            throw new ApiException("用户不存在");
        }
        save(delay);
    }
}
