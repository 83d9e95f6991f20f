package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeStudentCheckAssign;

/**
 * <p>
 * 调配名单主表  存储调配的单子 Mapper 接口
 * </p>
 *
 */
public interface DmModeStudentCheckAssignMapper extends BaseMapper<DmModeStudentCheckAssign> {

}
