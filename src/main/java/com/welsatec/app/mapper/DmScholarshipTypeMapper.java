package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmScholarshipType;

/**
 * <p>
 * 奖学金类型 Mapper 接口
 * </p>
 *
 */
public interface DmScholarshipTypeMapper extends BaseMapper<DmScholarshipType> {

}
