package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeCommonPitfall;

/**
 * <p>
 * 常见坑点表 Mapper 接口
 * </p>
 */
public interface DmModeCommonPitfallMapper extends BaseMapper<DmModeCommonPitfall> {

}
