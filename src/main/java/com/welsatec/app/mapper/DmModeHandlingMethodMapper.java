package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeHandlingMethod;

/**
 * <p>
 * 处理办法 Mapper 接口
 */
public interface DmModeHandlingMethodMapper extends BaseMapper<DmModeHandlingMethod> {

}
