package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 入住（校验）记录：学生的入住、退宿、调宿记录就存在 dm_student_dorm_change 里
 * （DmModeStudentCheckInService.checkIn 写的是 DmStudentDormChange，导入的确认结果也写回那张表），
 * 所以这里与 DmStudentDormChange 是同一张表，只是校验记录列表（别名 ch）查询时的类型。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_student_dorm_change")
public class DmModeStudentCheckIn extends DmStudentDormChange {
}
