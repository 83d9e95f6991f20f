package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeStudentImportException;

/**
 * <p>
 * 学生导入失败表 Mapper 接口
 * </p>
 *
 */
public interface DmModeStudentImportExceptionMapper extends BaseMapper<DmModeStudentImportException> {

}
