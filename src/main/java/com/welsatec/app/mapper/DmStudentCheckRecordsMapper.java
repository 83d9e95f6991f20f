package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmStudentCheckRecords;

/**
 * <p>
 * 学生入住/离开审核记录表 Mapper 接口
 * </p>
 *
 */
public interface DmStudentCheckRecordsMapper extends BaseMapper<DmStudentCheckRecords> {

}
