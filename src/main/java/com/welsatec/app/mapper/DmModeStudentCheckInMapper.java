/*
 * MyBatis-Plus mapper for DmModeStudentCheckIn rows. BaseMapper supplies generic CRUD, and
 * pageList adds one paged query that returns CheckInVo rows.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeStudentCheckIn;
import com.welsatec.app.pojos.vo.check.CheckInVo;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 学生入住表 Mapper 接口
 * </p>
 *
 */
public interface DmModeStudentCheckInMapper extends BaseMapper<DmModeStudentCheckIn> {
	/**
	 * The wrapper is bound under Constants.WRAPPER, so the caller's conditions are spliced into
	 * the mapped statement.
	 */
	Page<CheckInVo> pageList(Page<CheckInVo> page,@Param(Constants.WRAPPER) QueryWrapper<DmModeStudentCheckIn> queryWrapper);
}
