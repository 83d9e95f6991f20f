package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeStudentClassification;

/**
 * <p>
 * 学生分类表 Mapper 接口
 * </p>
 *
 */
public interface DmModeStudentClassificationMapper extends BaseMapper<DmModeStudentClassification> {

}
